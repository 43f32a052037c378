// Stand-in for the game's Item: a registered kind of thing, with a stack size and a use time.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.entity.LivingEntity;

public class Item {
    private final String id;
    private final int maxStackSize;
    private final int useDuration;
    private final DataComponentMap components;

    public Item(String id, int maxStackSize, int useDuration, DataComponentMap components) {
        this.id = id;
        this.maxStackSize = maxStackSize;
        this.useDuration = useDuration;
        this.components = components;
    }

    public DataComponentMap components() { return components; }

    /** Extra damage this item deals on a hit; none for most items. */
    public float getAttackDamageBonus(net.minecraft.world.entity.Entity target, float baseDamage,
                                      net.minecraft.world.damagesource.DamageSource source) {
        return 0f;
    }

    public String id() { return id; }
    public int getUseDuration(ItemStack stack, LivingEntity user) { return useDuration; }

    @Override public String toString() { return id; }

    /** What a tooltip is built in: the level the item is seen in. */
    public interface TooltipContext {
        static TooltipContext of(net.minecraft.world.level.Level level) {
            return new TooltipContext() {};
        }
    }
}
