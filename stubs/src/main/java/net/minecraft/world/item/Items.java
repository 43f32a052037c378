// Stand-in for the game's item registry constants.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item("minecraft:air", 64, 0);

    private Items() {}
}
