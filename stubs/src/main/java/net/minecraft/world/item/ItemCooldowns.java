// Stand-in for the game's ItemCooldowns: cooldowns by group, counted on the tracker's own ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class ItemCooldowns {
    private record Cooldown(int start, int end) {}

    private final Map<Identifier, Cooldown> cooldowns = new HashMap<>();
    private int tickCount;

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(c -> c.end() <= tickCount);
    }

    /** The item's id is its group. */
    public Identifier getCooldownGroup(ItemStack stack) {
        return Identifier.parse(stack.getItem().id());
    }

    public boolean isOnCooldown(ItemStack stack) {
        return getCooldownPercent(stack, 0) > 0;
    }

    /** The share of the cooldown still to run, 1 at its start. */
    public float getCooldownPercent(ItemStack stack, float partialTick) {
        Cooldown c = cooldowns.get(getCooldownGroup(stack));
        if (c == null) return 0;
        float left = (c.end() - (tickCount + partialTick)) / (c.end() - c.start());
        return Math.max(0, Math.min(1, left));
    }

    public void addCooldown(ItemStack stack, int ticks) {
        addCooldown(getCooldownGroup(stack), ticks);
    }

    public void addCooldown(Identifier group, int ticks) {
        cooldowns.put(group, new Cooldown(tickCount, tickCount + ticks));
    }

    public void removeCooldown(Identifier group) {
        cooldowns.remove(group);
    }
}
