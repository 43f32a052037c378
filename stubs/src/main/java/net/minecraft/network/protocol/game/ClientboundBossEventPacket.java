// Stand-in for the game's boss bar packet: adds, changes or removes one bar.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.BossEvent;

public record ClientboundBossEventPacket(UUID id, Operation operation, Component name, float progress,
                                         BossEvent.BossBarColor color) implements Packet<ClientGamePacketListener> {
    /**
     * The game also has a properties update for darkening the screen, music and fog. Its style
     * update carries the overlay as well as the colour.
     */
    public enum Operation { ADD, REMOVE, UPDATE_PROGRESS, UPDATE_NAME, UPDATE_STYLE }

    private static ClientboundBossEventPacket of(Operation operation, BossEvent event) {
        return new ClientboundBossEventPacket(event.getId(), operation, event.getName(), event.getProgress(), event.getColor());
    }

    public static ClientboundBossEventPacket createAddPacket(BossEvent event) { return of(Operation.ADD, event); }
    public static ClientboundBossEventPacket createRemovePacket(UUID id) {
        return new ClientboundBossEventPacket(id, Operation.REMOVE, null, 0, null);
    }
    public static ClientboundBossEventPacket createUpdateProgressPacket(BossEvent event) { return of(Operation.UPDATE_PROGRESS, event); }
    public static ClientboundBossEventPacket createUpdateNamePacket(BossEvent event) { return of(Operation.UPDATE_NAME, event); }
    public static ClientboundBossEventPacket createUpdateStylePacket(BossEvent event) { return of(Operation.UPDATE_STYLE, event); }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleBossUpdate(this);
    }
}
