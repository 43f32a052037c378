// Stand-in for the game's BlockHitResult: a ray stopped by a block.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
    public BlockHitResult(Vec3 location) {
        super(location);
    }

    @Override public Type getType() { return Type.BLOCK; }
}
