package zenlero.mixin;

import zenlero.client.ClientMods;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * With a steady hurt tilt, your view tilts the same way whenever you are hurt: the direction of
 * the hit is read as straight ahead.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
    @Redirect(method = "bobHurt", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;getHurtDir()F"))
    private float zenlero$steadyTilt(LivingEntity living) {
        return ClientMods.get().steadyHurtTilt && living == Minecraft.getInstance().player ? 0.0f : living.getHurtDir();
    }
}
