package zenlero.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractMountInventoryScreen;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Read-only access to the animal whose inventory the screen shows. */
@Mixin(AbstractMountInventoryScreen.class)
public interface MountScreenAccess {
    @Accessor("mount")
    LivingEntity zenlero$mount();
}
