// Stand-in for the game's chunk: a column of sections from the level's bottom to its top.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        this.sections = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public Level getLevel() { return level; }
    public ChunkPos getPos() { return pos; }
    public LevelChunkSection[] getSections() { return sections; }
    public LevelChunkSection getSection(int index) { return sections[index]; }
    public int getSectionIndexFromSectionY(int sectionY) { return level.getSectionIndexFromSectionY(sectionY); }

    public BlockState getBlockState(BlockPos at) {
        int i = getSectionIndexFromSectionY(at.getY() >> 4);
        return i < 0 || i >= sections.length ? net.minecraft.world.level.block.Blocks.AIR.defaultBlockState()
                : sections[i].getBlockState(at.getX() & 15, at.getY() & 15, at.getZ() & 15);
    }

    /** Sets the block and returns the one it replaced, or null when nothing changed. */
    public BlockState setBlockState(BlockPos at, BlockState state, int flags) {
        // Unlike the game's chunk, which also updates heightmaps, block entities and the blocks'
        // place and remove hooks, this stub ignores flags and only writes the section.
        int i = getSectionIndexFromSectionY(at.getY() >> 4);
        if (i < 0 || i >= sections.length) return null;
        BlockState old = sections[i].setBlockState(at.getX() & 15, at.getY() & 15, at.getZ() & 15, state, false);
        return old == state ? null : old;
    }
}
