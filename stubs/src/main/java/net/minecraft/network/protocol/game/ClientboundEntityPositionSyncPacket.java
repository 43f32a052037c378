// Stand-in for the game's ClientboundEntityPositionSyncPacket: where an entity is and how it faces.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * The game's packet also carries the entity's velocity.
 */
public record ClientboundEntityPositionSyncPacket(int id, Vec3 position, float yRot, float xRot, boolean onGround)
        implements Packet<ClientGamePacketListener> {
    public ClientboundEntityPositionSyncPacket(Entity entity) {
        this(entity.getId(), entity.position(), entity.getYRot(), entity.getXRot(), entity.onGround());
    }

    @Override public void handle(ClientGamePacketListener handler) { handler.handleEntityPositionSync(this); }
}
