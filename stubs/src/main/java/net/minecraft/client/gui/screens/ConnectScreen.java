// Stand-in for the game's ConnectScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    public ConnectScreen(Component title) {
        super(title);
    }
}
