package zenlero.mixin;

import zenlero.compat.SwingPuppet;

import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets an entity's swing be driven from outside. Once a swing value has been set, the swing
 * animation and current swing come from the set values instead of vanilla's own; entities that
 * were never set animate as vanilla does.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntitySwingMixin implements SwingPuppet {
    /**
     * Stays false until the first zenlero$setSwing call. While it is false, both hooks leave
     * vanilla untouched.
     */
    @Unique private boolean zenlero$puppet;
    @Unique private float zenlero$swing;
    @Unique private float zenlero$oldSwing;

    @Override
    public void zenlero$setSwing(float swing) {
        zenlero$puppet = true;
        // The old current value becomes the previous one, so rendering interpolates between the
        // last two set values.
        zenlero$oldSwing = zenlero$swing;
        zenlero$swing = swing;
    }

    /** Makes the previous swing value equal the current one, so nothing is interpolated. */
    @Override
    public void zenlero$snapSwing() {
        zenlero$oldSwing = zenlero$swing;
    }

    @Inject(method = "getSwingAnimation(F)F", at = @At("HEAD"), cancellable = true)
    private void zenlero$recordedSwing(float partialTick, CallbackInfoReturnable<Float> cir) {
        // Example: old 0.2 and new 0.6 at partial tick 0.5 gives 0.4. Old 0.8 and new 0.1 gives
        // 0.1 directly.
        if (!zenlero$puppet) return;
        // A drop in the value means a new swing just started: show it without interpolating.
        cir.setReturnValue(zenlero$swing < zenlero$oldSwing
                ? zenlero$swing
                : Mth.lerp(partialTick, zenlero$oldSwing, zenlero$swing));
    }

    /** Reports a main-hand swing while the set swing value is above zero, otherwise none. */
    @Inject(method = "getCurrentSwing", at = @At("HEAD"), cancellable = true)
    private void zenlero$recordedSwingArm(CallbackInfoReturnable<LivingEntity.SwingDescription> cir) {
        if (!zenlero$puppet) return;
        LivingEntity self = (LivingEntity) (Object) this;
        // A null description means no swing. The description is rebuilt on each call from whatever
        // is in the main hand at that moment.
        cir.setReturnValue(zenlero$swing > 0.0f
                ? new LivingEntity.SwingDescription(InteractionHand.MAIN_HAND, self.getMainHandItem().getAttackAnimation(), 6)
                : null);
    }
}
