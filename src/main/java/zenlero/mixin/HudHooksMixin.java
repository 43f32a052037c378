/*
 * Hooks the HUD class so that registry elements draw around vanilla drawing. At the head of the
 * status effects body, a registered replacement cancels vanilla and draws instead. It can still
 * reach the original body through HudHooks.effects. When it calls back, HudHooks marks the element
 * as passing, so replacement() returns null and the nested call runs vanilla. After the food bar,
 * armor bar and crosshair bodies return, any attached elements draw.
 */
package zenlero.mixin;

import zenlero.compat.hud.HudElement;
import zenlero.compat.hud.HudElementRegistry;
import zenlero.compat.hud.HudHooks;
import zenlero.compat.hud.VanillaHudElements;

import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class HudHooksMixin {

    @Shadow private void method_1765(class_332 ctx, class_9779 tickCounter) {}

    @Inject(method = "method_1765", at = @At("HEAD"), cancellable = true)
    private void zenlero$effects(class_332 ctx, class_9779 tickCounter, CallbackInfo ci) {
        HudElement replacement = HudElementRegistry.replacement(VanillaHudElements.STATUS_EFFECTS);
        if (replacement == null) return; // untouched path: vanilla renders
        ci.cancel();
        // Set before rendering; while it is null, HudHooks.vanilla draws nothing for a replacement
        // that wraps the vanilla element.
        HudHooks.effects = this::method_1765;
        replacement.render(ctx, tickCounter);
    }

    @Inject(method = "method_58477", at = @At("RETURN"))
    private void zenlero$food(class_332 ctx, class_1657 player, int rightHeight, int yStart, CallbackInfo ci) {
        // This body is given no tick counter, so the client's own is fetched.
        HudElementRegistry.after(VanillaHudElements.FOOD_BAR, ctx, class_310.method_1551().method_60646());
    }

    @Inject(method = "method_58478", at = @At("RETURN"))
    private static void zenlero$armor(class_332 ctx, class_1657 player, int x, int y, int height, int regen, CallbackInfo ci) {
        // The handler is static, as Mixin requires when the target method is static.
        HudElementRegistry.after(VanillaHudElements.ARMOR_BAR, ctx, class_310.method_1551().method_60646());
    }

    @Inject(method = "method_1736", at = @At("RETURN"))
    private void zenlero$crosshair(class_332 ctx, class_9779 tickCounter, CallbackInfo ci) {
        HudElementRegistry.after(VanillaHudElements.CROSSHAIR, ctx, tickCounter);
    }
}
