/*
 * Holds fog distances and a fog colour set through set(), and gives the fog amount at a point
 * relative to the eye. value takes the stronger of spherical environment fog and cylindrical
 * render-distance fog, scales it by alpha, and rounds it to steps of 1/32. touches tests a box by
 * its farthest corner offsets, and apply blends a packed colour's RGB channels toward the fog
 * colour. Until set runs, the Float.MAX_VALUE distances keep every value at 0.
 */
package zenlero;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// Fog parameters and the quantized fog value at a point, plus blending a color towards the fog color.
public final class WorldFog {
    private WorldFog() {
    }

    private static float envStart = Float.MAX_VALUE;
    private static float envEnd = Float.MAX_VALUE;
    private static float rdStart = Float.MAX_VALUE;
    private static float rdEnd = Float.MAX_VALUE;
    private static float red;
    private static float green;
    private static float blue;
    private static float alpha;

    static final float STEPS = 32.0f;

    public static void set(float env0, float env1, float rd0, float rd1, float r, float g, float b, float a) {
        envStart = env0;
        envEnd = env1;
        rdStart = rd0;
        rdEnd = rd1;
        red = r;
        green = g;
        blue = b;
        alpha = a;
    }

    /**
     * Ramps from 0 at from to 1 at to; for example, from 10, to 30 and dist 25 gives 0.75. When
     * from equals to, the two early returns cover every dist, so there is no division by zero.
     */
    private static float linear(double dist, float from, float to) {
        if (dist <= from) {
            return 0;
        }
        if (dist >= to) {
            return 1;
        }
        return (float) ((dist - from) / (to - from));
    }

    static float value(Vec3 eye, double x, double y, double z) {
        double dx = x - eye.x;
        double dy = y - eye.y;
        double dz = z - eye.z;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Render-distance fog measures a cylinder: the larger of horizontal distance and vertical
        // offset.
        double render = Math.max(Math.sqrt(dx * dx + dz * dz), Math.abs(dy));
        // Quantizing example: v = 0.4 gives round(12.8) / 32 = 0.40625.
        float v = Math.max(linear(dist, envStart, envEnd), linear(render, rdStart, rdEnd)) * alpha;
        // Quantize to STEPS levels.
        return Math.round(v * STEPS) / STEPS;
    }

    // A box is fogged when its farthest corner offset from the eye is.
    static boolean touches(Vec3 eye, AABB box) {
        double x = Math.max(Math.abs(box.minX - eye.x), Math.abs(box.maxX - eye.x));
        double y = Math.max(Math.abs(box.minY - eye.y), Math.abs(box.maxY - eye.y));
        double z = Math.max(Math.abs(box.minZ - eye.z), Math.abs(box.maxZ - eye.z));
        // With Vec3.ZERO as the eye, the per-axis offsets act directly as the corner's distances.
        return value(Vec3.ZERO, x, y, z) > 0;
    }

    static int apply(int color, float fog) {
        if (fog <= 0) {
            return color;
        }
        int cr = color >> 16 & 0xFF;
        int cg = color >> 8 & 0xFF;
        int cb = color & 0xFF;
        // Each channel moves toward the fog colour by fog. For example, channel 200 toward fog red
        // 0.0 at fog 0.5 gives 100. Alpha bits are kept.
        int nr = Math.round(cr + (red * 255.0f - cr) * fog);
        int ng = Math.round(cg + (green * 255.0f - cg) * fog);
        int nb = Math.round(cb + (blue * 255.0f - cb) * fog);
        return color & 0xFF000000 | clamp(nr) << 16 | clamp(ng) << 8 | clamp(nb);
    }

    private static int clamp(int c) {
        return Math.max(0, Math.min(255, c));
    }
}
