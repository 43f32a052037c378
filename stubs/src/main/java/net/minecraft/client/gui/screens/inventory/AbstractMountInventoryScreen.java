// Stand-in for the game's AbstractMountInventoryScreen: the inventory of the animal you ride.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public abstract class AbstractMountInventoryScreen<T> extends AbstractContainerScreen<T> {
    protected final LivingEntity mount;

    protected AbstractMountInventoryScreen(Component title, LivingEntity mount) {
        super(title);
        this.mount = mount;
    }
}
