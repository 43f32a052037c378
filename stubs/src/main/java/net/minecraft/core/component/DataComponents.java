// Stand-in for the game's data component types.
package net.minecraft.core.component;

import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.item.component.PiercingWeapon;
import net.minecraft.world.item.component.UseEffects;

public final class DataComponents {
    public static final DataComponentType<AttackRange> ATTACK_RANGE = new DataComponentType<>("minecraft:attack_range");
    public static final DataComponentType<KineticWeapon> KINETIC_WEAPON = new DataComponentType<>("minecraft:kinetic_weapon");
    public static final DataComponentType<PiercingWeapon> PIERCING_WEAPON = new DataComponentType<>("minecraft:piercing_weapon");
    public static final DataComponentType<UseEffects> USE_EFFECTS = new DataComponentType<>("minecraft:use_effects");

    private DataComponents() {}
}
