/*
 * Passes each client cooldown start, with its absolute end tick, and each client cooldown removal
 * to ShieldClock, tagged with the tracker and group, before vanilla applies the change.
 */
package zenlero.mixin;

import zenlero.ShieldClock;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ServerItemCooldowns;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemCooldowns.class)
public abstract class ItemCooldownsMixin {
    /**
     * Shadowed so the end tick uses the same counter vanilla measures cooldowns against.
     */
    @Shadow private int tickCount;

    @Inject(method = "addCooldown(Lnet/minecraft/resources/Identifier;I)V", at = @At("HEAD"))
    private void zenlero$started(Identifier group, int duration, CallbackInfo ci) {
        // Only client-side cooldowns are tracked.
        if ((Object) this instanceof ServerItemCooldowns) return;
        // The end is given as an absolute tick: at tickCount 100, a 20-tick cooldown ends at 120.
        ShieldClock.cooldownStarted((ItemCooldowns) (Object) this, group, tickCount + duration);
    }

    @Inject(method = "removeCooldown", at = @At("HEAD"))
    private void zenlero$removed(Identifier group, CallbackInfo ci) {
        if ((Object) this instanceof ServerItemCooldowns) return;
        ShieldClock.cooldownRemoved((ItemCooldowns) (Object) this, group);
    }
}
