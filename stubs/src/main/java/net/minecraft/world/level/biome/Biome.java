// Stand-in for the game's Biome: only its name.
package net.minecraft.world.level.biome;

public record Biome(String name) {}
