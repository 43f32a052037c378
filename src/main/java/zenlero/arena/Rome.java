package zenlero.arena;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.DataLayer;

/** Builds the Roman places of {@link RomePlan} in the arena level. */
public final class Rome {
    private Rome() {}

    /** The block of each RomePlan material, by index. */
    private static final String[] BLOCKS = {
            "minecraft:air", "minecraft:sand", "minecraft:red_sand", "minecraft:red_terracotta",
            "minecraft:smooth_quartz", "minecraft:quartz_bricks", "minecraft:quartz_pillar",
            "minecraft:chiseled_quartz_block", "minecraft:smooth_sandstone", "minecraft:cut_sandstone",
            "minecraft:white_terracotta", "minecraft:smooth_stone", "minecraft:chiseled_sandstone",
            "minecraft:polished_blackstone", "minecraft:iron_bars", "minecraft:iron_bars",
            "minecraft:barrier", "minecraft:gold_block", "minecraft:red_wool", "minecraft:white_wool",
            "minecraft:red_wool", "minecraft:stripped_oak_log", "minecraft:grass_block",
            "minecraft:stone_bricks", "minecraft:polished_granite", "minecraft:water",
            "minecraft:terracotta", "minecraft:oak_fence", "minecraft:bone_block", "minecraft:prismarine"};

    /** A block's default state by its id; air for an id the game doesn't know. */
    static BlockState block(String id) {
        try {
            return BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, id, false).blockState();
        } catch (Exception e) {
            return Blocks.AIR.defaultBlockState();
        }
    }

    /** Builds the colosseum or the circus with its floor at y0, centred on x 0, z 0. */
    static void build(ClientLevel level, int kind, int y0) {
        BlockState[] states = new BlockState[BLOCKS.length];
        for (int i = 0; i < BLOCKS.length; i++) states[i] = block(BLOCKS[i]);
        Arena.Placer out = new Arena.Placer(level);
        for (int[] chunk : RomePlan.byChunk(kind)) {
            for (int b : chunk) {
                int material = RomePlan.material(b);
                // The plan's y 0 is the floor's own block, one under where you stand.
                if (material < states.length) out.set(RomePlan.x(b), y0 - 1 + RomePlan.y(b), RomePlan.z(b), states[material]);
            }
        }
        out.load();
        // Each section's sky light from the plan, whose y 0 is the floor's block.
        int[] opacity = new int[states.length];
        for (int i = 0; i < states.length; i++) opacity[i] = states[i].getLightBlock();
        byte[][] light = RomePlan.skyLight(kind, opacity);
        int corner = -RomePlan.HALF >> 4;
        for (int c = 0; c < RomePlan.CHUNKS * RomePlan.CHUNKS; c++) {
            for (int s = 0; s < RomePlan.SECTIONS; s++) {
                level.getLightEngine().queueSectionData(LightLayer.SKY, SectionPos.of(corner + c / RomePlan.CHUNKS,
                        (y0 - 1 >> 4) + s, corner + c % RomePlan.CHUNKS), new DataLayer(light[c * RomePlan.SECTIONS + s]));
            }
        }
    }
}
