package zenlero.arena;

import zenlero.Config;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Tracks each arena fighter's motion as the server would see it, so knockback is
 * applied on top of that motion instead of whatever the client has piled up.
 */
public final class ServerVelocity {
    private ServerVelocity() {
    }

    /** The best-known recent motion per fighter. */
    private static final java.util.Map<LivingEntity, net.minecraft.world.phys.Vec3> SERVER =
            new java.util.WeakHashMap<>();

    static boolean on() {
        return Config.INSTANCE.serverVelocity;
    }

    /** The local player and a ghost, inside the arena. */
    static boolean fighter(LivingEntity entity) {
        return Arena.isArenaEntity(entity)
                && (entity == Arena.player() || entity instanceof ArenaGhost);
    }

    /** The momentum a fighter "has" before any knockback: standing, after gravity. */
    private static final net.minecraft.world.phys.Vec3 STILL =
            new net.minecraft.world.phys.Vec3(0, -0.0784, 0);

    /** The movement state of a fighter as the server knows it. */
    static net.minecraft.world.phys.Vec3 of(LivingEntity entity) {
        // A fighter with no tracked motion gets STILL. -0.0784 is one tick of gravity from rest:
        // (0 - 0.08) * 0.98. It matches the on-ground y used in tick().
        return SERVER.getOrDefault(entity, STILL);
    }

    /** On an impacting hit, reset the fighter's motion to the tracked one. */
    static void hurt(LivingEntity entity, DamageSource source) {
        // Hits tagged NO_IMPACT leave the fighter's motion as it is.
        if (!on() || !fighter(entity) || source.is(DamageTypeTags.NO_IMPACT)) return;
        entity.setDeltaMovement(of(entity));
    }

    /**
     * Starts the knockback from the tracked motion. Returns whether the caller must
     * record the result afterwards.
     */
    public static boolean beforeKnockback(LivingEntity entity) {
        // A false return means afterKnockback must not be called, or a non-fighter would be
        // tracked.
        if (!on() || !fighter(entity)) return false;
        entity.setDeltaMovement(of(entity));
        return true;
    }

    /** The applied knockback becomes the new best-known motion. */
    public static void afterKnockback(LivingEntity entity) {
        SERVER.put(entity, entity.getDeltaMovement());
    }

    /** Advances every tracked motion by one tick of friction and gravity. */
    static void tick() {
        // Keys are weak, so an entity nobody else holds drops out on its own. Removed entities are
        // also dropped below.
        if (SERVER.isEmpty()) return;
        java.util.Iterator<java.util.Map.Entry<LivingEntity, net.minecraft.world.phys.Vec3>> it =
                SERVER.entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry<LivingEntity, net.minecraft.world.phys.Vec3> entry = it.next();
            LivingEntity entity = entry.getKey();
            if (entity.isRemoved()) {
                it.remove();
                continue;
            }
            net.minecraft.world.phys.Vec3 vel = entry.getValue();
            // Friction per tick: 0.546 on the ground, 0.91 in the air. An X of 0.4 on the ground
            // becomes 0.2184, then 0.119.
            double factor = entity.onGround() ? 0.546D : 0.91D;
            double mx = vel.x * factor;
            double mz = vel.z * factor;
            // On the ground, Y is pinned to one tick of gravity. In the air, it falls 0.08 and
            // keeps 98%.
            double my = entity.onGround() ? -0.0784D : (vel.y - 0.08D) * 0.98D;
            // Past this the client floors the axis to zero; carrying the sliver
            // drifts the state away from what the player actually has.
            if (Math.abs(mx) < 0.003D) mx = 0;
            if (Math.abs(mz) < 0.003D) mz = 0;
            // Nothing left on X/Z and still on the ground: nothing left to unwind.
            if (mx == 0 && mz == 0 && entity.onGround()) {
                // The entry is dropped here; of() then falls back to STILL, which has the same
                // on-ground values.
                it.remove();
                continue;
            }
            entry.setValue(new net.minecraft.world.phys.Vec3(mx, my, mz));
        }
    }

    static void clear() {
        SERVER.clear();
    }

    static void forget(LivingEntity entity) {
        SERVER.remove(entity);
    }
}
