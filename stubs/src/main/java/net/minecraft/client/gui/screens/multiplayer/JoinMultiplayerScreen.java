// Stand-in for the game's JoinMultiplayerScreen: the server list.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class JoinMultiplayerScreen extends Screen {
    public JoinMultiplayerScreen(Screen parent) {
        super(Component.literal("Play Multiplayer"));
    }
}
