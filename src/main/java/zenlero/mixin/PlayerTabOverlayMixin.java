package zenlero.mixin;

import zenlero.client.ClientMods;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * With tab ping numbers on, each player's ping shows as a number in place of the bars, green for
 * a quick answer through yellow and orange to red for a slow one.
 */
@Mixin(PlayerTabOverlay.class)
public abstract class PlayerTabOverlayMixin {
    @Inject(method = "extractPingIcon", at = @At("HEAD"), cancellable = true)
    private void zenlero$pingNumber(GuiGraphicsExtractor g, int width, int x, int y, PlayerInfo info, CallbackInfo ci) {
        if (!ClientMods.get().tabPingNumbers) return;
        int ms = info.getLatency();
        // Green under 150 ms (five bars), then yellow, orange and red from 300 and 600 ms.
        int color = ms < 150 ? 0xFF55FF55 : ms < 300 ? 0xFFFFFF55 : ms < 600 ? 0xFFFFAA00 : 0xFFFF5555;
        String text = String.valueOf(ms);
        var font = Minecraft.getInstance().font;
        // Right-aligned where the bars would end, 1 px in from the row's right edge.
        g.text(font, text, x + width - 1 - font.width(text), y, color, true);
        ci.cancel();
    }
}
