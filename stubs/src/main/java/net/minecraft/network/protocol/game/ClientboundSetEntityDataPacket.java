// Stand-in for the game's ClientboundSetEntityDataPacket: here only whether an entity uses an item.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetEntityDataPacket(int id, boolean usingItem) implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener handler) { handler.handleSetEntityData(this); }
}
