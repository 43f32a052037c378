// Stand-in for the game's ServerboundChatCommandPacket: a command typed in chat, without its slash.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundChatCommandPacket(String command) implements Packet<ServerGamePacketListener> {
    @Override public void handle(ServerGamePacketListener handler) { handler.handleChatCommand(this); }
}
