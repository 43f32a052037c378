// Stand-in for the game's ServerLevel: the server's level, whose players it ticks and keeps each
// player's client told about.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundEntityPositionSyncPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    @Override public boolean isClientSide() { return false; }
    public ServerChunkCache getChunkSource() { return chunkSource; }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public void addNewPlayer(ServerPlayer player) {
        player.setLevel(this);
        entities.add(player);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        entities.remove(player);
    }

    /** Ticks every entity, then tells each player's client where the others are. */
    public void tick() {
        tickTime();
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved()) e.tick();
        }
        for (Entity e : entities) broadcast(e, new ClientboundEntityPositionSyncPacket(e));
    }

    /** A sound at a point, sent to every player in the level but the one given (null for none). */
    public void playSound(Entity except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
                          float volume, float pitch) {
        broadcast(except, new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch, 0));
    }

    /** Sends the packet to every player in the level but the one given (null for none). */
    public void broadcast(Entity except, Packet<?> packet) {
        for (ServerPlayer player : players()) {
            if (player != except) player.connection.send(packet);
        }
    }
}
