package zenlero.mixin;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import zenlero.ZenleRoClient;
import zenlero.Streaks;
import zenlero.arena.Arena;
import zenlero.arena.ArenaCombat;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Knockback, damage, death and kinetic weapon hooks for living entities. */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {
    /**
     * Shadowed so the hooks below can replace the map or set it to null.
     */
    @Shadow protected Object2LongMap<Entity> recentKineticEnemies;

    @Inject(method = "knockback(DDDLnet/minecraft/world/damagesource/DamageSource;FZ)V", at = @At("HEAD"), cancellable = true)
    private void zenlero$knockback(double strength, double x, double z, DamageSource cause, float yaw, boolean strong,
                                  CallbackInfo ci) {
        // When the arena holds the knockback, vanilla knockback is skipped completely.
        if (ArenaCombat.holdKnockback((LivingEntity) (Object) this, strength, x, z, cause, yaw, strong)) {
            ci.cancel();
        }
    }

    /** Damage to an arena fighter goes through its armour, both ways. */
    @ModifyVariable(method = "hurt", at = @At("HEAD"), argsOnly = true)
    private float zenlero$armor(float amount, DamageSource cause) {
        return ArenaCombat.afterArmor((LivingEntity) (Object) this, amount, cause);
    }

    /** Damage to the local player goes to the fight tracker; every damage event goes to streaks. */
    @Inject(method = "handleDamageEvent", at = @At("HEAD"))
    private void zenlero$onDamage(DamageSource cause, CallbackInfo ci) {
        // Compared by identity with the local player. Other entities only reach streaks.
        if ((Object) this == Minecraft.getInstance().player) ZenleRoClient.FIGHT.onLocalHurt(cause);
        Streaks.onDamage((LivingEntity) (Object) this, cause);
    }

    /** Entity event 3 is a death. */
    @Inject(method = "handleEntityEvent", at = @At("HEAD"), require = 0)
    private void zenlero$death(byte id, CallbackInfo ci) {
        if (id == 3) Streaks.onDeath((LivingEntity) (Object) this);
    }

    /** Client-side arena entities get a fresh set of hit enemies each time they start using a kinetic weapon. */
    @Inject(method = "startUsingItem", at = @At("TAIL"))
    private void zenlero$kineticMemory(InteractionHand hand, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Checked at TAIL, after vanilla has set the use item, so getUseItem() is the stack that
        // just started being used.
        if (self.level().isClientSide() && Arena.isArenaEntity(self) && self.getUseItem().has(DataComponents.KINETIC_WEAPON)) {
            this.recentKineticEnemies = new Object2LongOpenHashMap<>();
        }
    }

    /** On the client, stopping item use forgets the hit enemies. */
    @Inject(method = "stopUsingItem", at = @At("HEAD"))
    private void zenlero$forgetStabbed(CallbackInfo ci) {
        // Cleared to null on every client entity, not emptied. Only the TAIL hook above creates a
        // new map, and only for arena entities.
        if (((LivingEntity) (Object) this).level().isClientSide()) this.recentKineticEnemies = null;
    }
}
