// Stand-in for the game's animate packet: an entity's animation (0 a swing, 1 a critical hit, 2 a magic
// critical hit).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundAnimatePacket implements Packet<ClientGamePacketListener> {
    public static final int SWING_MAIN_HAND = 0, CRITICAL_HIT = 1, MAGIC_CRITICAL_HIT = 2, SWING_OFF_HAND = 3;

    private final int id, action;

    public ClientboundAnimatePacket(Entity entity, int action) {
        this.id = entity.getId();
        this.action = action;
    }

    public int getId() { return id; }
    public int getAction() { return action; }

    @Override
    public void handle(ClientGamePacketListener listener) { listener.handleAnimate(this); }
}
