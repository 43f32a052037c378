// Stand-in for the game's ServerItemCooldowns: a server player's cooldowns, each told to its client.
package net.minecraft.world.item;

import net.minecraft.network.protocol.game.ClientboundCooldownPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public class ServerItemCooldowns extends ItemCooldowns {
    private final ServerPlayer player;

    public ServerItemCooldowns(ServerPlayer player) {
        this.player = player;
    }

    @Override
    public void addCooldown(Identifier group, int ticks) {
        super.addCooldown(group, ticks);
        player.connection.send(new ClientboundCooldownPacket(group, ticks));
    }
}
