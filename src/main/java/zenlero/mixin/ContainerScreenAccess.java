/*
 * Reads a container screen's left and top position and its image width through generated
 * accessors, so other code can place elements against the container.
 */
package zenlero.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractContainerScreen.class)
public interface ContainerScreenAccess {
    @Accessor("leftPos")
    int zenlero$left();

    @Accessor("topPos")
    int zenlero$top();

    @Accessor("imageWidth")
    int zenlero$width();
}
