// Stand-in for the game's PlayerList: the players on the server, joining and leaving.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerList {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerList.class);

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    /** A player joins over its connection: it enters its level, and it and those already here see each other. */
    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        new ServerGamePacketListenerImpl(server, connection, player, cookie);
        String name = player.getGameProfile().name();
        LOGGER.info("{}[{}] logged in with entity id {}", name, connection.getLoggableAddress(false), player.getId());
        player.level().addNewPlayer(player);
        for (ServerPlayer other : players) {
            other.connection.send(new ClientboundAddEntityPacket(player));
            player.connection.send(new ClientboundAddEntityPacket(other));
        }
        players.add(player);
        for (ServerPlayer each : players) {
            each.sendSystemMessage(Component.literal(name + " joined the game").withStyle(ChatFormatting.YELLOW));
        }
    }

    /** The player leaves its level, and the others' clients stop showing it. */
    public void remove(ServerPlayer player) {
        if (!players.remove(player)) return;
        player.level().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        for (ServerPlayer other : players) other.connection.send(new ClientboundRemoveEntitiesPacket(player.getId()));
    }

    /** A dead player comes back at the spawn with full health and no effects, as its client is told. */
    public ServerPlayer respawn(ServerPlayer player) {
        player.removeAllEffects();
        player.setHealth(player.getMaxHealth());
        player.hurtTime = player.deathTime = 0;
        player.snapTo(0.5, Level.FLOOR, 0.5, 0, 0);
        player.setDeltaMovement(Vec3.ZERO);
        player.resetFallDistance();
        player.connection.send(new ClientboundRespawnPacket(player.position()));
        return player;
    }

    /** The server closes: everyone is disconnected. */
    public void removeAll() {
        for (ServerPlayer player : new ArrayList<>(players)) {
            player.connection.disconnect(Component.literal("Server closed"));
            remove(player);
        }
    }
}
