// Stand-in for the game's ServerboundMovePlayerPacket: where the client has moved its player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundMovePlayerPacket(double x, double y, double z, float yRot, float xRot, boolean onGround)
        implements Packet<ServerGamePacketListener> {
    @Override public void handle(ServerGamePacketListener handler) { handler.handleMovePlayer(this); }
}
