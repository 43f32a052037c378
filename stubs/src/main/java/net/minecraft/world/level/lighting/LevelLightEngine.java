// Stand-in for the game's LevelLightEngine: a level's light, kept as each section's data is given.
package net.minecraft.world.level.lighting;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;

public class LevelLightEngine {
    private final Map<LightLayer, Map<SectionPos, DataLayer>> sections = new HashMap<>();

    public void queueSectionData(LightLayer layer, SectionPos pos, DataLayer data) {
        sections.computeIfAbsent(layer, l -> new HashMap<>()).put(pos, data);
    }

    /** The light at a block; 0 in a section given none. */
    public int getLightValue(LightLayer layer, BlockPos pos) {
        DataLayer data = sections.getOrDefault(layer, Map.of())
                .get(SectionPos.of(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4));
        return data == null ? 0 : data.get(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }
}
