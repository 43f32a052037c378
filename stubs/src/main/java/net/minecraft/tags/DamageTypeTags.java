// Stand-in for the game's DamageTypeTags: the damage type tags the mod names.
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_ARMOR = of("bypasses_armor");
    public static final TagKey<DamageType> IS_FIRE = of("is_fire");
    public static final TagKey<DamageType> IS_FALL = of("is_fall");
    public static final TagKey<DamageType> IS_DROWNING = of("is_drowning");
    public static final TagKey<DamageType> IS_FREEZING = of("is_freezing");
    public static final TagKey<DamageType> NO_IMPACT = of("no_impact");

    private DamageTypeTags() {}

    private static TagKey<DamageType> of(String name) {
        return TagKey.create("damage_type", name);
    }
}
