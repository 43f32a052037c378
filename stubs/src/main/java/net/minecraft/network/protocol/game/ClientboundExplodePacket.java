// Stand-in for the game's explosion packet.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike the game's packet, this one carries no knockback or particles.
 */
public record ClientboundExplodePacket(Vec3 center, float radius, Holder<SoundEvent> explosionSound)
        implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) { listener.handleExplosion(this); }
}
