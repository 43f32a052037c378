// Stand-in for the game's ItemCooldowns: items a player can't use for a while.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    /** Ticks left per item; nothing in the stand-in starts a cooldown yet. */
    private final Map<Item, Integer> cooldowns = new HashMap<>();

    public boolean isOnCooldown(ItemStack stack) {
        return cooldowns.getOrDefault(stack.getItem(), 0) > 0;
    }
}
