// Stand-in for the game's enchantment tags the mod names, with the enchantments in each.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

public final class EnchantmentTags {
    public static final TagKey<Enchantment> CURSE = TagKey.create("enchantment", "curse");

    private static final Map<TagKey<?>, Set<String>> MEMBERS = Map.of(
            CURSE, Set.of("minecraft:binding_curse", "minecraft:vanishing_curse"));

    private EnchantmentTags() {}

    /** Whether the tag holds the enchantment under this key. */
    public static boolean has(TagKey<?> tag, ResourceKey<?> key) {
        return MEMBERS.getOrDefault(tag, Set.of()).contains(key.location());
    }
}
