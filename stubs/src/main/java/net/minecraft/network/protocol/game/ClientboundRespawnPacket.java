// Stand-in for the game's ClientboundRespawnPacket: the player is back, here with the spawn it is at
// (the game sends that in a position packet after it).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

public record ClientboundRespawnPacket(Vec3 at) implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener handler) { handler.handleRespawn(this); }
}
