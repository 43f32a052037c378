// Stand-in for the game's level event packet: a numbered effect at a block (2001 = a block breaks).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;

/**
 * Unlike the game's packet, this stub has no stream codec, so it never travels as bytes.
 */
public class ClientboundLevelEventPacket implements Packet<ClientGamePacketListener> {
    private final int type, data;
    private final BlockPos pos;
    private final boolean globalEvent;

    public ClientboundLevelEventPacket(int type, BlockPos pos, int data, boolean globalEvent) {
        this.type = type;
        this.pos = pos.immutable();
        this.data = data;
        this.globalEvent = globalEvent;
    }

    public int getType() { return type; }
    public BlockPos getPos() { return pos; }
    public int getData() { return data; }
    public boolean isGlobalEvent() { return globalEvent; }

    @Override
    public void handle(ClientGamePacketListener listener) { listener.handleLevelEvent(this); }
}
