// Stand-in for the game's Gizmos: debug shapes drawn in the world this frame (counted, not drawn).
package net.minecraft.gizmos;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Gizmos {
    /** Shapes asked for since the start; nothing is drawn. */
    public static int drawn;

    private Gizmos() {
    }

    public static void line(Vec3 from, Vec3 to, int color, float width) {
        drawn++;
    }

    public static void rect(Vec3 a, Vec3 b, Vec3 c, Vec3 d, GizmoStyle style) {
        drawn++;
    }

    public static void cuboid(AABB box, GizmoStyle style) {
        drawn++;
    }
}
