package zenlero;

import net.minecraft.client.Minecraft;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The horizon ring: a line around a target's hitbox at your eye height. A hit there reaches
 * farthest, so the horizon drills ask you to keep the crosshair on it.
 */
public final class Horizon {
    /** Draw the ring on your target. */
    public static boolean enabled = true;
    static final int COLOR = 0xFF55FFFF;
    /** How far a flat look finds a target. */
    static final double RANGE = 8.0;

    private Horizon() {
    }

    /** The ring on the fight's target, or on what a flat look finds. Each level render. */
    public static void draw(Minecraft client, Fight fight) {
        if (!enabled || client.player == null) {
            return;
        }
        LivingEntity target = fight.target instanceof LivingEntity living && living.isAlive()
                ? living : lookedAt(client);
        if (target != null) {
            drawOn(client, target);
        }
    }

    /** The ring around one target, where it is drawn this frame. */
    public static void drawOn(Minecraft client, LivingEntity target) {
        if (client.player == null || target == null || target.isInvisible()) {
            return;
        }
        AABB box = target.getBoundingBox().inflate(ReachZone.LIFT).move(ReachZone.shown(target));
        // Above or below the box the ring sits on its nearest face.
        double y = Mth.clamp(ReachZone.eye(client).y, box.minY, box.maxY);
        Vec3 a = new Vec3(box.minX, y, box.minZ);
        Vec3 b = new Vec3(box.maxX, y, box.minZ);
        Vec3 c = new Vec3(box.maxX, y, box.maxZ);
        Vec3 d = new Vec3(box.minX, y, box.maxZ);
        Gizmos.line(a, b, COLOR, 2f);
        Gizmos.line(b, c, COLOR, 2f);
        Gizmos.line(c, d, COLOR, 2f);
        Gizmos.line(d, a, COLOR, 2f);
    }

    /** The nearest living entity a look along the horizon (your yaw, no pitch) runs into. */
    public static LivingEntity lookedAt(Minecraft mc) {
        if (mc.player == null || mc.level == null) {
            return null;
        }
        Vec3 eye = mc.player.getEyePosition();
        double yaw = Math.toRadians(mc.player.getYRot());
        Vec3 end = eye.add(-Math.sin(yaw) * RANGE, 0, Math.cos(yaw) * RANGE);
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity living) || living == mc.player || !living.isAlive()
                    || living.isInvisible()) {
                continue;
            }
            var hit = living.getBoundingBox().clip(eye, end);
            if (hit.isPresent() && hit.get().distanceTo(eye) < bestDistance) {
                bestDistance = hit.get().distanceTo(eye);
                best = living;
            }
        }
        return best;
    }
}
