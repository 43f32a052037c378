// Stand-in for the game's Block: a kind of block by name.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    /** Every block state made so far; a state's id is its place here. */
    private static final List<BlockState> STATES = new ArrayList<>();

    private final String id;
    private final BlockState defaultState;

    public Block(String id) {
        this.id = id;
        this.defaultState = new BlockState(this);
        synchronized (STATES) { STATES.add(defaultState); }
    }

    public BlockState defaultBlockState() { return defaultState; }
    public boolean isAir() { return id.equals("minecraft:air"); }

    public static int getId(BlockState state) {
        synchronized (STATES) { return state == null ? 0 : Math.max(0, STATES.indexOf(state)); }
    }

    public static BlockState stateById(int id) {
        synchronized (STATES) { return id >= 0 && id < STATES.size() ? STATES.get(id) : Blocks.AIR.defaultBlockState(); }
    }

    @Override public String toString() { return id; }
}
