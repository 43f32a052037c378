// Stand-in for the game's ClientboundSetEntityMotionPacket: an entity's new velocity, as a hit's
// knockback gives it.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

public record ClientboundSetEntityMotionPacket(int id, Vec3 movement) implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener handler) { handler.handleSetEntityMotion(this); }
}
