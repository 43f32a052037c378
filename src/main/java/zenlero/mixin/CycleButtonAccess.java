/*
 * Calls a cycle button's value step with a signed amount; the right-click hook passes -1 to step
 * back.
 */
package zenlero.mixin;

import net.minecraft.client.gui.components.CycleButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(CycleButton.class)
public interface CycleButtonAccess {
    @Invoker("cycleValue")
    void zenlero$cycle(int amount);
}
