// Stand-in for the game's ThrowableItemProjectile: a thrown item such as a snowball or a potion.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends Entity implements ItemSupplier {
    private ItemStack item = ItemStack.EMPTY;

    protected ThrowableItemProjectile(Level level) {
        super(level);
    }

    @Override public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item; }
}
