// Stand-in for the game's entity event packet: a numbered event of one entity (3 = death, 35 = totem).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientboundEntityEventPacket implements Packet<ClientGamePacketListener> {
    private final int entityId;
    private final byte eventId;

    public ClientboundEntityEventPacket(Entity entity, byte eventId) {
        this.entityId = entity.getId();
        this.eventId = eventId;
    }

    public Entity getEntity(Level level) { return level.getEntity(entityId); }
    public byte getEventId() { return eventId; }

    @Override
    public void handle(ClientGamePacketListener listener) { listener.handleEntityEvent(this); }
}
