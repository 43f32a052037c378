// Stand-in for the game's client chunk cache: the chunks the client has been sent, in a storage
// that wraps around the view center, so a chunk lingers in its slot after it left the view.
package net.minecraft.client.multiplayer;

import java.util.concurrent.atomic.AtomicReferenceArray;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundLevelChunkPacketData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientChunkCache {
    private final ClientLevel level;
    private volatile Storage storage;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    private Storage storage() {
        if (storage == null) storage = new Storage(Math.max(2, Minecraft.getInstance().options.getEffectiveRenderDistance()) + 3);
        return storage;
    }

    /** Fills a chunk from what the server sent; null when it lies out of view. */
    public LevelChunk replaceWithPacketData(int x, int z, ClientboundLevelChunkPacketData data) {
        Storage s = storage();
        if (!s.inRange(x, z)) return null;
        LevelChunk chunk = new LevelChunk(level, new ChunkPos(x, z));
        data.fill(chunk);
        s.chunks.set(s.getIndex(x, z), chunk);
        return chunk;
    }

    public LevelChunk getChunk(int x, int z, boolean load) {
        Storage s = storage();
        if (!s.inRange(x, z)) return null;
        LevelChunk chunk = s.chunks.get(s.getIndex(x, z));
        return chunk != null && chunk.getPos().x() == x && chunk.getPos().z() == z ? chunk : null;
    }

    /** Forgets a chunk, as when the server says it left the view. */
    public void drop(ChunkPos pos) {
        Storage s = storage();
        int i = s.getIndex(pos.x(), pos.z());
        LevelChunk chunk = s.chunks.get(i);
        if (chunk != null && chunk.getPos().equals(pos)) {
            level.unload(chunk);
            s.chunks.compareAndSet(i, chunk, null);
        }
    }

    public int getLoadedChunksCount() {
        Storage s = storage();
        int n = 0;
        for (int i = 0; i < s.chunks.length(); i++) if (s.chunks.get(i) != null) n++;
        return n;
    }

    public void updateViewCenter(int x, int z) {
        Storage s = storage();
        s.viewCenterX = x;
        s.viewCenterZ = z;
    }

    private static final class Storage {
        final int chunkRadius, viewRange;
        final AtomicReferenceArray<LevelChunk> chunks;
        volatile int viewCenterX, viewCenterZ;

        Storage(int chunkRadius) {
            this.chunkRadius = chunkRadius;
            this.viewRange = chunkRadius * 2 + 1;
            this.chunks = new AtomicReferenceArray<>(viewRange * viewRange);
        }

        int getIndex(int x, int z) {
            return Math.floorMod(z, viewRange) * viewRange + Math.floorMod(x, viewRange);
        }

        boolean inRange(int x, int z) {
            return Math.abs(x - viewCenterX) <= chunkRadius && Math.abs(z - viewCenterZ) <= chunkRadius;
        }
    }
}
