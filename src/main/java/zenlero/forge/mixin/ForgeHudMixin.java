/*
 * Hooks Forge's in-game HUD class by its name, with remapping off so the method names are matched
 * exactly as written. When the HUD's main render method finishes, the mod's HUD is drawn with the
 * same partial tick, and the chat draw inside renderChat is routed through a screen check.
 */
package zenlero.forge.mixin;

import zenlero.Hud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiNewChat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net/minecraftforge/client/GuiIngameForge", remap = false)
public class ForgeHudMixin {
    /**
     * At TAIL, so the mod's HUD is painted after, and so on top of, everything the vanilla HUD
     * drew that frame.
     */
    @Inject(method = "func_175180_a", at = @At("TAIL"))
    private void zenlero$hud(float tick, CallbackInfo ci) {
        Hud.render(Minecraft.func_71410_x(), tick);
    }

    @Redirect(method = "renderChat",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiNewChat;func_146230_a(I)V"))
    private void zenlero$chat(GuiNewChat chat, int ticks) {
        // While an zenlero screen is open the chat draw is skipped. Otherwise it runs unchanged.
        if (!Hud.zenleroScreen(Minecraft.func_71410_x())) chat.func_146230_a(ticks);
    }
}
