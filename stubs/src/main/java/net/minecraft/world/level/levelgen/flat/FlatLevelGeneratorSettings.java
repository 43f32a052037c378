// Stand-in for the game's flat world settings: a biome and its layers.
package net.minecraft.world.level.levelgen.flat;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public record FlatLevelGeneratorSettings(Optional<?> structures, Holder<Biome> biome, List<FlatLayerInfo> layers) {
    public FlatLevelGeneratorSettings withBiomeAndLayers(List<FlatLayerInfo> layers, Optional<?> structures, Holder<Biome> biome) {
        return new FlatLevelGeneratorSettings(structures, biome, layers);
    }
}
