// Stand-in for the game's section blocks update packet: the blocks the server changed in one chunk
// section during a tick, with their new states.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class ClientboundSectionBlocksUpdatePacket implements Packet<ClientGamePacketListener> {
    private final BlockPos[] positions;
    private final BlockState[] states;

    /** The changed positions, with the states the level holds there now. */
    public ClientboundSectionBlocksUpdatePacket(List<BlockPos> changed, BlockGetter level) {
        positions = changed.toArray(BlockPos[]::new);
        states = new BlockState[positions.length];
        for (int i = 0; i < positions.length; i++) states[i] = level.getBlockState(positions[i]);
    }

    /** Hands each change over, at one position that is moved from block to block. */
    public void runUpdates(BiConsumer<BlockPos, BlockState> update) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int i = 0; i < positions.length; i++) {
            update.accept(at.set(positions[i].getX(), positions[i].getY(), positions[i].getZ()), states[i]);
        }
    }

    @Override
    public void handle(ClientGamePacketListener listener) { listener.handleChunkBlocksUpdate(this); }
}
