package zenlero.mixin;

import zenlero.client.ClickHint;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.input.MouseButtonEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * On the mod's own screens, a right-click on an active, visible {@link CycleButton} under the
 * cursor steps it back one value, with the click sound. Anywhere else the click passes through.
 */
@Mixin(AbstractWidget.class)
public abstract class CycleButtonMixin {
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void zenlero$rightClickBack(MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        // Button 1 is the right mouse button. Left clicks and buttons on other screens fall
        // through to vanilla.
        if (event.button() != 1 || !((Object) this instanceof CycleButton<?> button) || !ClickHint.zenleroScreen()) return;
        // Disabled, hidden or unhovered buttons let the right click pass through untouched.
        if (!button.active || !button.visible || !button.isMouseOver(event.x(), event.y())) return;

        button.playDownSound(Minecraft.getInstance().getSoundManager());
        ((CycleButtonAccess) button).zenlero$cycle(-1);
        // Returning true marks the click as handled and cancels the rest of mouseClicked.
        cir.setReturnValue(true);
    }
}
