package zenlero.mixin;

import zenlero.Hud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.GuiNewChat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The HUD is drawn at TAIL, on top of the vanilla overlay.
 */
@Mixin(GuiIngame.class)
public class InGameHudMixin {
    @Inject(method = "func_175180_a", at = @At("TAIL"))
    private void zenlero$hud(float tickDelta, CallbackInfo ci) {
        Hud.render(Minecraft.func_71410_x(), tickDelta);
    }

    @Redirect(method = "func_175180_a",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiNewChat;func_146230_a(I)V"))
    private void zenlero$chat(GuiNewChat chat, int ticks) {
        // chat stays hidden while an zenlero screen is open
        if (!Hud.zenleroScreen(Minecraft.func_71410_x())) chat.func_146230_a(ticks);
    }
}
