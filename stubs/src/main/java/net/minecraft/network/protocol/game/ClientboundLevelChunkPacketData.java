// Stand-in for the game's chunk packet contents: the chunk's blocks, section by section.
package net.minecraft.network.protocol.game;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;

public class ClientboundLevelChunkPacketData {
    private final PalettedContainer<?>[] sections;

    public ClientboundLevelChunkPacketData(LevelChunk chunk) {
        LevelChunkSection[] from = chunk.getSections();
        sections = new PalettedContainer<?>[from.length];
        for (int i = 0; i < from.length; i++) if (!from[i].hasOnlyAir()) sections[i] = from[i].getStates().copy();
    }

    /** Puts the sent blocks into the client's chunk. */
    @SuppressWarnings("unchecked")
    public void fill(LevelChunk chunk) {
        LevelChunkSection[] to = chunk.getSections();
        for (int i = 0; i < Math.min(to.length, sections.length); i++) {
            if (sections[i] == null) continue;
            PalettedContainer<BlockState> states = (PalettedContainer<BlockState>) sections[i];
            for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                BlockState state = states.get(x, y, z);
                // Air is skipped, so blocks the client chunk already holds stay, whereas the
                // game's packet replaces each section whole.
                if (!state.isAir()) to[i].setBlockState(x, y, z, state, false);
            }
        }
    }
}
