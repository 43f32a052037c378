package zenlero;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// Attack reach of the held item:
//   max + margin is the outer reach, min - margin the inner dead zone; the player's
//   known movement extends the far end of the swing by how fast it closes along the
//   ray (motion . dir).
public record Reach(double min, double max, double margin, Vec3 motion) {
    public Reach(double min, double max, double margin) { this(min, max, margin, Vec3.ZERO); }
    public static Reach of(Player p) {
        AttackRange a = p.getMainHandItem().get(DataComponents.ATTACK_RANGE);
        // Without an attack range component the reach is the interaction range with no min or
        // margin, so hits takes the plain distance path.
        return a == null ? new Reach(0, p.entityInteractionRange(), 0)
            : new Reach(a.effectiveMinRange(p), a.effectiveMaxRange(p), a.hitboxMargin(), p.getKnownMovement());
    }
    // Distances along the view ray.
    public double outer() { return max + margin; }
    public double inner() { return min - margin; }

    // Without a min range or margin this is a plain distance check against the outer
    // reach. Otherwise the segment from min to max along the ray (extended by forward
    // motion) is tested against the box.
    public boolean hits(Vec3 eye, Vec3 rayEnd, net.minecraft.world.phys.AABB box) {
        if (min <= 0 && margin <= 0) return eye.distanceToSqr(rayEnd) <= outer() * outer();

        Vec3 dir = rayEnd.subtract(eye);
        // A zero-length ray cannot be normalized and counts as a miss.
        if (dir.lengthSqr() < 1e-12) return false;
        dir = dir.normalize();

        double tIn = min;
        // Only motion toward the target extends the swing, and moving away never shortens it: with
        // max 3 and motion.dir 0.5, tOut is 3.5.
        double tOut = max + Math.max(0.0, motion.dot(dir));

        Vec3 start = eye.add(dir.scale(tIn)), end = eye.add(dir.scale(tOut));
        return box.contains(start)
            || box.clip(start, end).isPresent()
            // a swing that reaches the margin-inflated box counts too
            || (margin > 0 && box.inflate(margin).clip(start, end).isPresent());
    }

    // Too close when the ray leaves the margin-inflated box before the min range.
    public boolean tooClose(Vec3 eye, Vec3 target, net.minecraft.world.phys.AABB box) {
        // exit also returns 0 on a miss, so with min > 0 a missed box reports too close.
        return min > 0 && exit(eye, target, box.inflate(margin)) < min;
    }

    // Accept only when the target is still present and its box is within the outer
    // reach plus 3 blocks of the eye.
    public boolean serverAllows(net.minecraft.world.entity.player.Player player,
                                net.minecraft.world.entity.Entity target) {
        // With outer 3.5, serverMax is 6.5; squared distances are compared against 42.25.
        double serverMax = outer() + 3.0;
        return !target.isRemoved()
            && target.getBoundingBox().distanceToSqr(player.getEyePosition()) < serverMax * serverMax;
    }

    // distance at which the ray exits the box; 0 if the ray misses it or it lies behind
    public static double exit(Vec3 eye, Vec3 rayEnd, net.minecraft.world.phys.AABB box) {
        Vec3 dir = rayEnd.subtract(eye);
        double len = dir.length();
        if (len < 1e-9) return 0;
        double tIn = 0, tOut = Double.MAX_VALUE;
        for (int axis = 0; axis < 3; axis++) {
            double origin = axis == 0 ? eye.x : axis == 1 ? eye.y : eye.z;
            // Dividing by len makes t a distance in blocks.
            double d = (axis == 0 ? dir.x : axis == 1 ? dir.y : dir.z) / len;
            double lo = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
            double hi = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
            // A ray parallel to this slab misses unless the eye lies within it.
            if (Math.abs(d) < 1e-12) {
                if (origin < lo || origin > hi) return 0;
            } else {
                double t1 = (lo - origin) / d, t2 = (hi - origin) / d;
                tIn = Math.max(tIn, Math.min(t1, t2));
                tOut = Math.min(tOut, Math.max(t1, t2));
            }
        }
        // A box behind the eye gives tOut < 0, so the result is 0.
        return tOut >= tIn ? tOut : 0;
    }
}
