// Stand-in for the game's block constants.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block("minecraft:air");
    public static final Block STONE = new Block("minecraft:stone");
    public static final Block DIRT = new Block("minecraft:dirt");
    public static final Block GRASS_BLOCK = new Block("minecraft:grass_block");
    public static final Block BEDROCK = new Block("minecraft:bedrock");
    public static final Block SMOOTH_SANDSTONE = new Block("minecraft:smooth_sandstone");
    public static final Block SMOOTH_QUARTZ = new Block("minecraft:smooth_quartz");
    public static final Block QUARTZ_PILLAR = new Block("minecraft:quartz_pillar");
    public static final Block QUARTZ_BRICKS = new Block("minecraft:quartz_bricks");

    private Blocks() {}
}
