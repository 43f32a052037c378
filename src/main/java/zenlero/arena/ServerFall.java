package zenlero.arena;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_243;

/** Tracks the vertical fall speed of the player and the ghost while they are airborne, applying
 * gravity (0.08) and drag (0.98) each tick; the value is dropped once the entity is on the ground. */
final class ServerFall {
    /**
     * Weak keys, so an entity that is otherwise unreachable drops out of the map.
     */
    private static final Map<class_1309, Double> AIR = new WeakHashMap<>();
    /**
     * Speed after one tick from rest: (0 - 0.08) * 0.98 = -0.0784.
     */
    private static final double STANDING = -0.0784;

    private ServerFall() {}

    static void tick() {
        for (class_1309 me : new class_1309[]{Arena.player(), Arena.ghost()}) {
            if (me == null) continue;
            if (me.method_24828()) {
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
    static class_243 of(class_1309 me) {
        class_243 v = ServerVelocity.of(me);
        // Exact comparison, so only a velocity equal to the resting value is replaced.
        if (v.field_1352 == 0 && v.field_1350 == 0 && v.field_1351 == STANDING) {
            return new class_243(0, AIR.getOrDefault(me, STANDING), 0);
        }
        return v;
    }
}
