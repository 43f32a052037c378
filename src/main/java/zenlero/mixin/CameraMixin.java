package zenlero.mixin;

import zenlero.client.ClientMods;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * With the instant sneak camera on, the view goes to the new eye height at once when you crouch
 * or stand, instead of easing there over a few ticks. Only the camera moves this way.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {
    @Shadow private Entity entity;
    @Shadow private float eyeHeight;
    @Shadow private float eyeHeightOld;

    @Inject(method = "tick", at = @At("TAIL"))
    private void zenlero$instantSneak(CallbackInfo ci) {
        if (!ClientMods.get().instantSneak || entity == null) return;
        eyeHeight = eyeHeightOld = entity.getEyeHeight();
    }
}
