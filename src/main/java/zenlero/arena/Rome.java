package zenlero.arena;

import net.minecraft.world.level.block.state.BlockState;

/** Builds the Roman places of {@link RomePlan} in the arena level. */
public final class Rome {
    private Rome() {}

    static BlockState block(String id) { return null; }
}
