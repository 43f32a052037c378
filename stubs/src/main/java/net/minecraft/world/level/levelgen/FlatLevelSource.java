// Stand-in for the game's flat chunk generator.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

public record FlatLevelSource(FlatLevelGeneratorSettings settings) {}
