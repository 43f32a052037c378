// Stand-in for the game's biome keys.
package net.minecraft.world.level.biome;

import net.minecraft.resources.ResourceKey;

public final class Biomes {
    public static final ResourceKey<Biome> THE_VOID = ResourceKey.create("minecraft:worldgen/biome", "minecraft:the_void");

    private Biomes() {}
}
