// Stand-in for the game's registry keys.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/**
 * Only two of the game's many registry keys exist here.
 */
public final class Registries {
    public static final ResourceKey<Registry<Biome>> BIOME = ResourceKey.create("minecraft:root", "minecraft:worldgen/biome");

    public static final ResourceKey<Registry<net.minecraft.world.item.enchantment.Enchantment>> ENCHANTMENT = ResourceKey.create("minecraft:root", "minecraft:enchantment");

    private Registries() {}
}
