// Stand-in for the game's block constants.
package net.minecraft.world.level.block;

public final class Blocks {
    /**
     * Each new Block adds its one state to Block's list, so state ids follow this field order,
     * with air first at 0; the game's blocks can have many states each.
     */
    public static final Block AIR = new Block("minecraft:air");
    public static final Block STONE = new Block("minecraft:stone");
    public static final Block DIRT = new Block("minecraft:dirt");
    public static final Block GRASS_BLOCK = new Block("minecraft:grass_block");
    public static final Block BEDROCK = new Block("minecraft:bedrock");
    public static final Block BARRIER = new Block("minecraft:barrier");
    public static final Block SMOOTH_SANDSTONE = new Block("minecraft:smooth_sandstone");
    public static final Block SMOOTH_QUARTZ = new Block("minecraft:smooth_quartz");
    public static final Block QUARTZ_PILLAR = new Block("minecraft:quartz_pillar");
    public static final Block QUARTZ_BRICKS = new Block("minecraft:quartz_bricks");
    public static final Block SAND = new Block("minecraft:sand");
    public static final Block RED_SAND = new Block("minecraft:red_sand");
    public static final Block RED_TERRACOTTA = new Block("minecraft:red_terracotta");
    public static final Block CHISELED_QUARTZ_BLOCK = new Block("minecraft:chiseled_quartz_block");
    public static final Block CUT_SANDSTONE = new Block("minecraft:cut_sandstone");
    public static final Block WHITE_TERRACOTTA = new Block("minecraft:white_terracotta");
    public static final Block SMOOTH_STONE = new Block("minecraft:smooth_stone");
    public static final Block CHISELED_SANDSTONE = new Block("minecraft:chiseled_sandstone");
    public static final Block POLISHED_BLACKSTONE = new Block("minecraft:polished_blackstone");
    public static final Block IRON_BARS = new Block("minecraft:iron_bars");
    public static final Block GOLD_BLOCK = new Block("minecraft:gold_block");
    public static final Block RED_WOOL = new Block("minecraft:red_wool");
    public static final Block WHITE_WOOL = new Block("minecraft:white_wool");
    public static final Block STRIPPED_OAK_LOG = new Block("minecraft:stripped_oak_log");
    public static final Block STONE_BRICKS = new Block("minecraft:stone_bricks");
    public static final Block POLISHED_GRANITE = new Block("minecraft:polished_granite");
    public static final Block WATER = new Block("minecraft:water");
    public static final Block TERRACOTTA = new Block("minecraft:terracotta");
    public static final Block OAK_FENCE = new Block("minecraft:oak_fence");
    public static final Block BONE_BLOCK = new Block("minecraft:bone_block");
    public static final Block PRISMARINE = new Block("minecraft:prismarine");

    private Blocks() {}
}
