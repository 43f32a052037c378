// Stand-in for the game's client chunk cache: the chunks the client has been sent.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.protocol.game.ClientboundLevelChunkPacketData;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientChunkCache {
    private final ClientLevel level;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    public LevelChunk replaceWithPacketData(int x, int z, ClientboundLevelChunkPacketData data) {
        LevelChunk chunk = new LevelChunk(level, x, z);
        chunks.put((long) x << 32 | z & 0xFFFFFFFFL, chunk);
        return chunk;
    }
}
