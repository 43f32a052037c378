package zenlero.mixin;

import zenlero.client.ClientMods;

import net.minecraft.network.chat.numbers.BlankFormat;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.world.scores.Objective;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** With the scoreboard numbers switched off, scores are written as nothing. */
@Mixin(Objective.class)
public abstract class ObjectiveMixin {
    @Inject(method = "numberFormatOrDefault", at = @At("HEAD"), cancellable = true)
    private void zenlero$hideNumbers(NumberFormat fallback, CallbackInfoReturnable<NumberFormat> cir) {
        if (!ClientMods.get().scoreboardNumbers) cir.setReturnValue(BlankFormat.INSTANCE);
    }
}
