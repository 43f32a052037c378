// Stand-in for the game's packet that moves the center of the client's chunk view.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetChunkCacheCenterPacket implements Packet<ClientGamePacketListener> {
    private final int x, z;

    public ClientboundSetChunkCacheCenterPacket(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public int getX() { return x; }
    public int getZ() { return z; }

    @Override
    public void handle(ClientGamePacketListener listener) { listener.handleSetChunkCacheCenter(this); }
}
