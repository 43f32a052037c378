/*
 * Adds an arena-only bonus to the mace's attack damage after vanilla computes its own. The
 * attacker must be a living arena entity that can smash-attack, and the bonus scales with its
 * density level and fall distance.
 */
package zenlero.mixin;

import zenlero.arena.Arena;
import zenlero.arena.Kit;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.MaceItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Density raises smash damage by half a point a level per block fallen. */
@Mixin(MaceItem.class)
public abstract class MaceItemMixin {
    @Inject(method = "getAttackDamageBonus", at = @At("RETURN"), cancellable = true)
    private void zenlero$density(Entity target, float baseDamage, DamageSource source, CallbackInfoReturnable<Float> cir) {
        if (!(source.getDirectEntity() instanceof LivingEntity attacker)
                || !Arena.isArenaEntity(attacker) || !MaceItem.canSmashAttack(attacker)) {
            return;
        }
        int level = Kit.densityLevel(attacker, attacker.getWeaponItem());
        if (level > 0) {
            // Example: density 3 and a 4-block fall add 0.5 × 3 × 4 = 6 to vanilla's bonus; level
            // 0 leaves the bonus untouched.
            cir.setReturnValue(cir.getReturnValueF() + 0.5f * level * (float) attacker.fallDistance);
        }
    }
}
