/*
 * Exposes two protected damage steps of living entities, an armor one and an enchantment one, as
 * invokers that take a damage source and amount and return the resulting amount.
 */
package zenlero.mixin;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(EntityLivingBase.class)
public interface LivingEntityInvoker {
    @Invoker("func_70655_b")
    float zenlero$applyArmorDamage(DamageSource source, float amount);

    @Invoker("func_70672_c")
    float zenlero$applyEnchantmentsToDamage(DamageSource source, float amount);
}
