// Stand-in for the game's ConnectScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

/**
 * Never shown: startConnecting ignores parent, address and transfer state.
 */
public class ConnectScreen extends Screen {
    public ConnectScreen(Component title) {
        super(title);
    }

    /** Connects to the server; the stand-in joins at once. */
    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data,
            boolean quickPlay, TransferState transferState) {
        minecraft.gui.setScreen(null);
        minecraft.joinServer(data);
    }
}
