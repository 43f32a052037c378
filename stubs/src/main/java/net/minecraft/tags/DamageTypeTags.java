// Stand-in for the game's DamageTypeTags: the damage type tags the mod names.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_ARMOR = of("bypasses_armor");
    public static final TagKey<DamageType> IS_FIRE = of("is_fire");
    public static final TagKey<DamageType> IS_FALL = of("is_fall");
    public static final TagKey<DamageType> IS_DROWNING = of("is_drowning");
    public static final TagKey<DamageType> IS_FREEZING = of("is_freezing");
    public static final TagKey<DamageType> NO_IMPACT = of("no_impact");

    /** The damage types of each tag, by name. */
    private static final Map<TagKey<DamageType>, Set<String>> MEMBERS = Map.of(
            BYPASSES_ARMOR, Set.of("magic", "wither", "starve", "fall", "drown", "freeze", "on_fire"),
            IS_FIRE, Set.of("in_fire", "on_fire", "lava"),
            IS_FALL, Set.of("fall"),
            IS_DROWNING, Set.of("drown"),
            IS_FREEZING, Set.of("freeze"),
            NO_IMPACT, Set.of("magic", "wither", "starve", "drown", "freeze"));

    private DamageTypeTags() {}

    /** Whether the damage type is in the tag. */
    public static boolean holds(TagKey<DamageType> tag, ResourceKey<DamageType> type) {
        // Members come only from the fixed sets above, where the game reads each tag's contents
        // from data packs; an unknown tag holds nothing.
        return MEMBERS.getOrDefault(tag, Set.of()).contains(type.location());
    }

    private static TagKey<DamageType> of(String name) {
        return TagKey.create("damage_type", name);
    }
}
