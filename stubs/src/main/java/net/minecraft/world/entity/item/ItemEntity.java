// Stand-in for the game's ItemEntity: a stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    /** Ticks since it was made here; at 6000 it is gone. */
    private int age;

    public ItemEntity(Level level) {
        super(level);
    }

    public ItemStack getItem() { return item; }
    public int getAge() { return age; }
    @Override public net.minecraft.network.chat.Component getName() { return item.getHoverName(); }

    @Override
    public void tick() {
        super.tick();
        if (++age >= 6000) discard();
    }
    public void setItem(ItemStack item) { this.item = item; }

    @Override public float getBbWidth() { return 0.25f; }
    @Override public float getBbHeight() { return 0.25f; }
}
