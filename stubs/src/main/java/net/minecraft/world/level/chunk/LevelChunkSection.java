// Stand-in for the game's LevelChunkSection: 16 blocks high of a chunk, counting its non-air blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    // Made on the first write, so the many all-air sections cost nothing.
    private PalettedContainer<BlockState> states;
    private int nonEmptyBlockCount;

    public boolean hasOnlyAir() { return nonEmptyBlockCount == 0; }

    public PalettedContainer<BlockState> getStates() {
        if (states == null) states = new PalettedContainer<>(Blocks.AIR.defaultBlockState());
        return states;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states == null ? Blocks.AIR.defaultBlockState() : states.get(x, y, z);
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state, boolean useLocks) {
        BlockState old = getStates().getAndSet(x, y, z, state);
        if (!old.isAir()) nonEmptyBlockCount--;
        if (!state.isAir()) nonEmptyBlockCount++;
        return old;
    }
}
