// Stand-in for the game's BlockStateParser: a block state as text ("minecraft:stone") and back.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockStateParser {
    private BlockStateParser() {}

    /** The stand-in's blocks have one state each, so a state is written as its block's id. */
    public static String serialize(BlockState state) {
        return state.getBlock().toString();
    }

    public static BlockResult parseForBlock(HolderLookup<Block> blocks, String text, boolean allowNbt)
            throws CommandSyntaxException {
        int properties = text.indexOf('[');
        String id = properties < 0 ? text : text.substring(0, properties);
        try {
            return new BlockResult(blocks.getOrThrow(ResourceKey.create("minecraft:block", id)).value().defaultBlockState());
        } catch (IllegalStateException e) {
            throw new CommandSyntaxException("Unknown block type '" + id + "'");
        }
    }

    public record BlockResult(BlockState blockState) {}
}
