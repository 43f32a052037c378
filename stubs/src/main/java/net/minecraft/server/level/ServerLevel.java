// Stand-in for the game's ServerLevel: the server's level, whose players it ticks and keeps each
// player's client told about, and whose blocks are the flat world's, made a chunk at a time as they
// are asked for; the blocks changed in a tick are sent to the clients at its end.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundEntityPositionSyncPacket;
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    /** The blocks changed since the last tick's end, by chunk section. */
    private final Map<List<Integer>, List<BlockPos>> changed = new LinkedHashMap<>();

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

    /** Ticks every entity, then tells each player's client where the others are and which blocks changed. */
    public void tick() {
        tickTime();
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved()) e.tick();
        }
        for (Entity e : entities) broadcast(e, new ClientboundEntityPositionSyncPacket(e));
        // A section with one change sends that block, one with more sends them together.
        for (List<BlockPos> section : changed.values()) {
            broadcast(null, section.size() == 1 ? new ClientboundBlockUpdatePacket(section.get(0), getBlockState(section.get(0)))
                    : new ClientboundSectionBlocksUpdatePacket(section, this));
        }
        changed.clear();
    }

    @Override
    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.pack(x, z), key -> flatChunk(x, z));
    }

    /** Sets the block; with flag 2 the clients are sent it at the tick's end. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!super.setBlock(pos, state, flags)) return false;
        if ((flags & 2) != 0) changed.computeIfAbsent(List.of(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4),
                key -> new ArrayList<>()).add(pos.immutable());
        return true;
    }

    /** A chunk of the flat world: bedrock, two dirt and grass, with the grass top at Level.FLOOR. */
    private LevelChunk flatChunk(int x, int z) {
        LevelChunk chunk = new LevelChunk(this, new ChunkPos(x, z));
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int bx = 0; bx < 16; bx++) for (int bz = 0; bz < 16; bz++) {
            int wx = x * 16 + bx, wz = z * 16 + bz;
            chunk.setBlockState(at.set(wx, Level.FLOOR - 4, wz), Blocks.BEDROCK.defaultBlockState(), 0);
            chunk.setBlockState(at.set(wx, Level.FLOOR - 3, wz), Blocks.DIRT.defaultBlockState(), 0);
            chunk.setBlockState(at.set(wx, Level.FLOOR - 2, wz), Blocks.DIRT.defaultBlockState(), 0);
            chunk.setBlockState(at.set(wx, Level.FLOOR - 1, wz), Blocks.GRASS_BLOCK.defaultBlockState(), 0);
        }
        return chunk;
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
