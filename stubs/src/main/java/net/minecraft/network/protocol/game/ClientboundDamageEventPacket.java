// Stand-in for the game's ClientboundDamageEventPacket: an entity took damage, from whom.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/**
 * The game's packet also carries the damage type and the source position.
 */
public record ClientboundDamageEventPacket(int entityId, int sourceCauseId, int sourceDirectId)
        implements Packet<ClientGamePacketListener> {
    public ClientboundDamageEventPacket(Entity entity, DamageSource source) {
        this(entity.getId(), idOf(source == null ? null : source.getEntity()), idOf(source == null ? null : source.getDirectEntity()));
    }

    private static int idOf(Entity entity) {
        return entity == null ? -1 : entity.getId();
    }

    @Override public void handle(ClientGamePacketListener handler) { handler.handleDamageEvent(this); }
}
