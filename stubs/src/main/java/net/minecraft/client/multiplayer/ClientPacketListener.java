// Stand-in for the game's ClientPacketListener: what the client sends goes straight to the
// integrated server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final IntegratedServer server;

    public ClientPacketListener(Minecraft minecraft, IntegratedServer server) {
        this.minecraft = minecraft;
        this.server = server;
    }

    /** A command typed in chat, without its slash. */
    public void sendCommand(String command) {
        server.handleCommand(minecraft.player, command);
    }

    public void sendChat(String message) {
        minecraft.gui.hud.getChat().addMessage(Component.literal("<" + minecraft.player.getName().getString() + "> " + message));
    }
}
