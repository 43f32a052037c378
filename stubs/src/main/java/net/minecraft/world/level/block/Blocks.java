// Stand-in for the game's block constants.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block BEDROCK = new Block("minecraft:bedrock");

    private Blocks() {}
}
