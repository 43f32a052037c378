// Stand-in for the game's ClientboundRemoveEntitiesPacket: entities the client should stop showing.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundRemoveEntitiesPacket(int... entityIds) implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener handler) { handler.handleRemoveEntities(this); }
}
