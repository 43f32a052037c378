// Stand-in for the game's item tags the mod names, with the items in each.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;

import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> AXES = TagKey.create("item", "axes");
    public static final TagKey<Item> SWORDS = TagKey.create("item", "swords");

    private static final Map<TagKey<Item>, Set<String>> MEMBERS = Map.of(
            AXES, Set.of("minecraft:wooden_axe", "minecraft:stone_axe", "minecraft:copper_axe", "minecraft:golden_axe",
                    "minecraft:iron_axe", "minecraft:diamond_axe", "minecraft:netherite_axe"),
            SWORDS, Set.of("minecraft:wooden_sword", "minecraft:stone_sword", "minecraft:copper_sword",
                    "minecraft:golden_sword", "minecraft:iron_sword", "minecraft:diamond_sword", "minecraft:netherite_sword"));

    private ItemTags() {}

    /** Whether the tag holds the item. */
    public static boolean has(TagKey<Item> tag, Item item) {
        return MEMBERS.getOrDefault(tag, Set.of()).contains(item.id());
    }
}
