// Stand-in for the game's BlockState: one state of a block (the stand-in's blocks have one each).
package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean isAir() { return block.isAir(); }

    /** The stand-in's blocks are full cubes, and air is nothing. */
    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return new VoxelShape(isAir() ? List.of() : List.of(new AABB(0, 0, 0, 1, 1, 1)));
    }

    /** How much light the block takes off as it passes: none through air, barriers, bars and fences, one through water. */
    public int getLightBlock() {
        return isAir() || is(Blocks.BARRIER) || is(Blocks.IRON_BARS) || is(Blocks.OAK_FENCE) ? 0 : is(Blocks.WATER) ? 1 : 15;
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getShape(level, pos); }

    @Override public String toString() { return "Block{" + block + "}"; }
}
