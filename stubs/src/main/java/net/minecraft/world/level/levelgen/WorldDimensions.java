// Stand-in for the game's world dimensions: the overworld's generator.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.HolderLookup;

public record WorldDimensions(Object overworld) {
    public WorldDimensions replaceOverworldGenerator(HolderLookup.Provider registries, FlatLevelSource generator) {
        return new WorldDimensions(generator);
    }
}
