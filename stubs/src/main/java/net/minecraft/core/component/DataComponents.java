// Stand-in for the game's data component types.
package net.minecraft.core.component;

import net.minecraft.world.item.component.AttackRange;

public final class DataComponents {
    public static final DataComponentType<AttackRange> ATTACK_RANGE = new DataComponentType<>("minecraft:attack_range");

    private DataComponents() {}
}
