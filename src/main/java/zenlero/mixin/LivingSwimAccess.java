/*
 * Reads and writes a living entity's current swim amount and writes its previous-tick value, so
 * both ends of the swim-pose interpolation can be set.
 */
package zenlero.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LivingEntity.class)
public interface LivingSwimAccess {
    @Accessor("swimAmount")
    float zenlero$swimAmount();

    @Accessor("swimAmount")
    void zenlero$setSwimAmount(float amount);

    @Accessor("swimAmountO")
    void zenlero$setSwimAmountO(float amount);
}
