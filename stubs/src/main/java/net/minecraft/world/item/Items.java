// Stand-in for the game's item registry constants.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentMap;

public final class Items {
    public static final Item AIR = new Item("minecraft:air", 64, 0, DataComponentMap.EMPTY);
    public static final Item DIAMOND_SWORD = new Item("minecraft:diamond_sword", 1, 0, DataComponentMap.EMPTY);
    public static final Item DIAMOND_AXE = new Item("minecraft:diamond_axe", 1, 0, DataComponentMap.EMPTY);
    public static final Item SHIELD = new Item("minecraft:shield", 1, 72000, DataComponentMap.EMPTY);

    private Items() {}
}
