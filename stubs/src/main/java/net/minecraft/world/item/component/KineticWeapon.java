// Stand-in for the game's KineticWeapon component: a charged weapon whose hit depends on speed.
package net.minecraft.world.item.component;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public record KineticWeapon(int delayTicks, Optional<Condition> knockbackConditions, Optional<Condition> damageConditions,
        Optional<Holder<SoundEvent>> sound) {
    /** What a charge needs to count, and for how long it lasts. */
    public record Condition(int maxDurationTicks, float minSpeed, float minRelativeSpeed) {}

    /** The entity's motion in blocks a second. */
    public static Vec3 getMotion(Entity entity) {
        return entity.getDeltaMovement().scale(20);
    }

    /** The ticks of use during which a charge can still deal damage. */
    public int computeDamageUseDuration() {
        return delayTicks + damageConditions.map(Condition::maxDurationTicks).orElse(0);
    }

    public void makeSound(Entity entity) {
        sound.ifPresent(s -> entity.level().playLocalSound(entity.getX(), entity.getY(), entity.getZ(), s.value(),
                SoundSource.PLAYERS, 1.0f, 1.0f, false));
    }

    /** A held charge hits what it runs into on the server; this client deals nothing itself. */
    public void damageEntities(ItemStack stack, int remainingTicks, LivingEntity user, EquipmentSlot slot) {}
}
