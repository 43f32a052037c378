// Stand-in for the game's ServerboundInteractPacket: the client's player attacks an entity.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/**
 * Every packet here is an attack; the game's also carries interactions.
 */
public record ServerboundInteractPacket(int entityId, boolean usingSecondaryAction) implements Packet<ServerGamePacketListener> {
    public static ServerboundInteractPacket createAttackPacket(Entity target, boolean usingSecondaryAction) {
        return new ServerboundInteractPacket(target.getId(), usingSecondaryAction);
    }

    @Override public void handle(ServerGamePacketListener handler) { handler.handleInteract(this); }
}
