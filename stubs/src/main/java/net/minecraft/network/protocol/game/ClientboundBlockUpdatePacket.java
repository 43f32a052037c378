// Stand-in for the game's block update packet: one block the server changed, with its new state.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

public class ClientboundBlockUpdatePacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockState blockState;

    public ClientboundBlockUpdatePacket(BlockPos pos, BlockState blockState) {
        this.pos = pos.immutable();
        this.blockState = blockState;
    }

    public BlockPos getPos() { return pos; }
    public BlockState getBlockState() { return blockState; }

    @Override
    public void handle(ClientGamePacketListener listener) { listener.handleBlockUpdate(this); }
}
