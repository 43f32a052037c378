/*
 * At the head of the level render, before vanilla draws the level, it calls the horizon drawing
 * with the client and the fight tracker, then the arena overlays.
 */
package zenlero.mixin;

import zenlero.Horizon;
import zenlero.ZenleRoClient;
import zenlero.arena.Arena;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Draws the mod's overlays at the start of each level render. */
@Mixin(LevelRenderer.class)
public abstract class LevelRendererOverlayMixin {
    @Inject(method = "render", at = @At("HEAD"))
    private void zenlero$overlays(CallbackInfo ci) {
        Horizon.draw(Minecraft.getInstance(), ZenleRoClient.FIGHT);
        // Called on every render, even when no arena is running.
        Arena.drawOverlays();
    }
}
