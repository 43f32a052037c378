// Stand-in for the game's world presets.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.levelgen.WorldDimensions;

public final class WorldPresets {
    private WorldPresets() {}

    public static WorldDimensions createNormalWorldDimensions(HolderLookup.Provider registries) {
        // Ignores the registries, unlike the game, which builds a noise generator from them.
        return new WorldDimensions("minecraft:noise");
    }
}
