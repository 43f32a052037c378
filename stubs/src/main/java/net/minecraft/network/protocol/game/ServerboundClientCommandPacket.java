// Stand-in for the game's ServerboundClientCommandPacket: here only the dead player asking to respawn.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundClientCommandPacket(Action action) implements Packet<ServerGamePacketListener> {
    public enum Action { PERFORM_RESPAWN }

    @Override public void handle(ServerGamePacketListener handler) { handler.handleClientCommand(this); }
}
