// Stand-in for the game's BlockState: one state of a block (the stand-in's blocks have one each).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean isAir() { return block.isAir(); }

    @Override public String toString() { return "Block{" + block + "}"; }
}
