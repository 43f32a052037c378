// Stand-in for the game's data component types.
package net.minecraft.core.component;

import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.item.component.PiercingWeapon;

public final class DataComponents {
    public static final DataComponentType<AttackRange> ATTACK_RANGE = new DataComponentType<>("minecraft:attack_range");
    public static final DataComponentType<PotionContents> POTION_CONTENTS = new DataComponentType<>("minecraft:potion_contents");
    public static final DataComponentType<BlocksAttacks> BLOCKS_ATTACKS = new DataComponentType<>("minecraft:blocks_attacks");
    public static final DataComponentType<KineticWeapon> KINETIC_WEAPON = new DataComponentType<>("minecraft:kinetic_weapon");
    public static final DataComponentType<PiercingWeapon> PIERCING_WEAPON = new DataComponentType<>("minecraft:piercing_weapon");

    private DataComponents() {}
}
