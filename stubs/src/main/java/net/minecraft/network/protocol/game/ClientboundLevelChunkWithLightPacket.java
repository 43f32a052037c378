// Stand-in for the game's chunk packet: a chunk the server sends as it comes into the player's view.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    private final int x, z;
    private final ClientboundLevelChunkPacketData chunkData;

    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk) {
        this.x = chunk.getPos().x();
        this.z = chunk.getPos().z();
        this.chunkData = new ClientboundLevelChunkPacketData(chunk);
    }

    public int getX() { return x; }
    public int getZ() { return z; }
    public ClientboundLevelChunkPacketData getChunkData() { return chunkData; }

    @Override
    public void handle(ClientGamePacketListener listener) { listener.handleLevelChunkWithLight(this); }
}
