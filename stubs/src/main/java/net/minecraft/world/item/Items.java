// Stand-in for the game's item registry constants.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentMap;

public final class Items {
    public static final Item AIR = new Item("minecraft:air", 64, 0, DataComponentMap.EMPTY);
    public static final Item WIND_CHARGE = new Item("minecraft:wind_charge", 64, 0, DataComponentMap.EMPTY);

    private Items() {}
}
