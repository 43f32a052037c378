// Stand-in for the game's GenericMessageScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class GenericMessageScreen extends Screen {
    public GenericMessageScreen(Component title) {
        super(title);
    }
}
