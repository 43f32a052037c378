package zenlero.arena;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Tracks the vertical fall speed of the player and the ghost while they are airborne, applying
 * gravity (0.08) and drag (0.98) each tick; the value is dropped once the entity is on the ground. */
final class ServerFall {
    /**
     * Weak keys, so an entity that is otherwise unreachable drops out of the map.
     */
    private static final Map<LivingEntity, Double> AIR = new WeakHashMap<>();
    /**
     * Speed after one tick from rest: (0 - 0.08) * 0.98 = -0.0784.
     */
    private static final double STANDING = -0.0784;

    private ServerFall() {}

    static void tick() {
        for (LivingEntity me : new LivingEntity[]{Arena.player(), Arena.ghost()}) {
            if (me == null) continue;
            if (me.onGround()) {
                AIR.remove(me);
            } else {
                // The first airborne tick starts from rest: (-0.0784 - 0.08) * 0.98 = -0.155232.
                double prev = AIR.getOrDefault(me, STANDING);
                AIR.put(me, (prev - 0.08) * 0.98);
            }
        }
    }

    /** The {@link ServerVelocity} value, unless it is the resting value, in which case the tracked
     * fall speed is returned instead. */
    static Vec3 of(LivingEntity me) {
        Vec3 v = ServerVelocity.of(me);
        // Exact comparison, so only a velocity equal to the resting value is replaced.
        if (v.x == 0 && v.z == 0 && v.y == STANDING) {
            return new Vec3(0, AIR.getOrDefault(me, STANDING), 0);
        }
        return v;
    }
}
