package zenlero.arena;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** The arena's combat rules. */
public final class ArenaCombat {
    private ArenaCombat() {}

    /** True when the knockback is held back, to be applied later. */
    public static boolean holdKnockback(LivingEntity entity, double strength, double x, double z,
                                        DamageSource cause, float yaw, boolean strong) {
        return false;
    }

    static void syncEquipment(LivingEntity e) {}

    static void forget(LivingEntity e) {}

    static void clear() {}
}
