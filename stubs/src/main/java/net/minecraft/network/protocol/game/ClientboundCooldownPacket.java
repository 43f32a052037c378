// Stand-in for the game's ClientboundCooldownPacket: a cooldown the server started on the player's items.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;

public record ClientboundCooldownPacket(Identifier cooldownGroup, int duration) implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener handler) { handler.handleItemCooldown(this); }
}
