package zenlero.mixin;

import zenlero.Hud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The HUD's chat draw. The mod's HUD is drawn by its Fabric HUD layers (the panel is one).
 */
@Mixin(net.minecraft.client.gui.Hud.class)
public class InGameHudMixin {
    @Redirect(method = "render",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/components/ChatComponent;render(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Z)V"))
    private void zenlero$chat(ChatComponent chat, GuiGraphicsExtractor g, boolean focused) {
        // chat stays hidden while an zenlero screen is open
        if (!Hud.zenleroScreen(Minecraft.getInstance())) chat.render(g, focused);
    }
}
