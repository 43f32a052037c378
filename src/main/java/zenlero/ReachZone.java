package zenlero;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import zenlero.arena.BeatBot;
import zenlero.replay.ReplayPuppet;

import net.minecraft.client.Minecraft;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.LoggerFactory;

/**
 * Draws the player's reach as a shield on the faces of nearby entities' hitboxes.
 */
public final class ReachZone {
    /**
     * This gates only drawing. Pruning, attacker tracking and logging still run.
     */
    public static boolean enabled = true;

    /** Farthest distance at which a shield is drawn. */
    static final double DRAW_DISTANCE = 32.0;

    /** Entities the player recently hit, newest first. */
    private static final ArrayDeque<LivingEntity> FOCUS = new ArrayDeque<>();
    private static final Map<LivingEntity, Long> HIT_AT = new HashMap<>();
    /** Milliseconds a hit keeps its entity focused. */
    static final long FOCUS_MS = 25_000;
    /** For validating target picks; logs hits and what gets drawn. */
    private static final boolean PICK_LOG = Dev.flag("zenlero.pickLog");

    /** Whether entities attacking the player show their reach shield, too. */
    public static boolean attackers = true;

    /** Milliseconds an attacker's shield shows after a first hit. */
    static final long ATTACKER_MS = 3_000;
    /** Ceiling on how long an attacker's shield lingers, however often it swings at you. */
    static final long ATTACKER_MAX_MS = 12_000;
    /** Each attacker: when it fades, and how long it was last drawn for. */
    private static final Map<LivingEntity, long[]> ATTACKERS = new LinkedHashMap<>();
    private static long attackerLogAt;

    /** Fill colours: in reach, out of reach, too close. */
    static final int IN_REACH      = 0x6055FF55; // green
    static final int OUT_OF_REACH  = 0x40FF5555; // red
    /**
     * Colours are ARGB, with alpha in the high byte.
     */
    static final int DEAD = 0x40FFAA00; // orange
    /** Outline colour around attackers. */
    static final int ATTACKER_EDGE = 0xFFFF5555;
    /** Coarse cell size of the shield, in blocks. */
    static final double CELL = 0.1;
    /** Gap between the shield and the hitbox. */
    static final double LIFT = 0.01;
    /** Cap on cells per face side so a big hitbox doesn't flood the frame. */
    static final int MAX_CELLS = 64;

    /** Remember who's attacking you; you see their reach shield for a few seconds. */
    public static void hitBy(Entity attacker) {
        if (!(attacker instanceof LivingEntity living)) {
            return;
        }
        // A focused entity is already drawn, so it is never also tracked as an attacker.
        if (FOCUS.contains(living)) {
            return;
        }
        long now = System.currentTimeMillis();
        long[] previous = ATTACKERS.get(living);
        boolean stillLingering = previous != null && now <= previous[0];
        // Each swing while the shield still shows doubles the time, capped: 3 s, 6 s, 12 s, 12 s.
        // A swing after it faded starts again at 3 s.
        long duration = stillLingering ? Math.min(ATTACKER_MAX_MS, previous[1] * 2) : ATTACKER_MS;
        ATTACKERS.put(living, new long[]{now + duration, duration});
        if (PICK_LOG) {
            LoggerFactory.getLogger("zenlero")
                    .info("[ZenleRo] hit by {}: its hitbox shows {} s", living.getName().getString(), duration / 1000.0);
        }
    }

    /** Milliseconds left on an attacker's reach shield; 0 once it is gone. */
    public static long attackerLeft(LivingEntity living) {
        long[] entry = ATTACKERS.get(living);
        // Unknown entities give 0, and the result is never negative.
        return entry == null ? 0 : Math.max(0, entry[0] - System.currentTimeMillis());
    }

    /** Call when the player strikes an entity; moves it to the front of the focus list. */
    public static void focus(Entity hit) {
        if (!(hit instanceof LivingEntity living)) {
            return;
        }
        // This only logs; the hit still focuses the entity.
        if (PICK_LOG && (living.isInvisible() || living.isDeadOrDying() || living instanceof ReplayPuppet)) {
            LoggerFactory.getLogger("zenlero")
                    .info("[ZenleRo] hit a hidden or fallen {}", living.getName().getString());
        }
        // A struck entity moves from attacker to focus, so it is drawn once and not outlined.
        ATTACKERS.remove(living);
        // Remove then addFirst keeps a single entry per entity, newest first.
        FOCUS.remove(living);
        FOCUS.addFirst(living);
        HIT_AT.put(living, System.currentTimeMillis());
    }

    /** The focused entities, after dropping stale ones. */
    public static List<LivingEntity> focused() {
        Minecraft mc = Minecraft.getInstance();
        prune(mc, System.currentTimeMillis());
        // Callers get a snapshot and cannot change FOCUS.
        return List.copyOf(FOCUS);
    }

    private static void prune(Minecraft mc, long now) {
        // An entity with no hit time counts as hit at 0, so it is always stale.
        FOCUS.removeIf(living -> now - HIT_AT.getOrDefault(living, 0L) > FOCUS_MS
                || !living.isAlive() || living.isDeadOrDying() || living.isRemoved()
                || living.level() != mc.level
                || (living instanceof ReplayPuppet puppet && puppet.corpse));
        // Keeps HIT_AT holding only focused entities.
        HIT_AT.keySet().retainAll(FOCUS);
    }

    /** Draw focused entities and attackers; attackers are also outlined. The looked-at entity is drawn if nothing else covers it. */
    public static void drawFocused(Minecraft mc, LivingEntity looked) {
        if (mc.player == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Prune first so stale or departed entities are neither drawn nor logged.
        prune(mc, now);
        Set<LivingEntity> drawn = new HashSet<>();
        for (LivingEntity living : FOCUS) {
            // Entities that are invisible or beyond DRAW_DISTANCE stay focused but are skipped
            // this frame.
            if (living.isInvisible() || living.distanceTo(mc.player) > DRAW_DISTANCE) {
                continue;
            }
            draw(mc, living);
            drawn.add(living);
        }
        // Drop attackers that expired, became focused or are gone.
        ATTACKERS.entrySet().removeIf(entry -> !attackers
                || now > entry.getValue()[0]
                || FOCUS.contains(entry.getKey())
                || !entry.getKey().isAlive()
                || entry.getKey().isRemoved()
                || entry.getKey().level() != mc.level);
        // A LinkedHashMap keeps first-insertion order; put() on an existing attacker keeps its
        // place.
        for (LivingEntity living : ATTACKERS.keySet()) {
            if (living.isInvisible() || living.distanceTo(mc.player) > DRAW_DISTANCE) {
                continue;
            }
            draw(mc, living);
            outline(living);
            drawn.add(living);
        }
        boolean lookedIsTarget = looked != null
                && (looked == mc.crosshairPickEntity || looked == Horizon.lookedAt(mc));
        // The looked-at entity is drawn only if nothing drew it already, and only if it is the
        // real target or nothing else was drawn.
        if (looked != null
                && !drawn.contains(looked)
                && (lookedIsTarget || drawn.isEmpty())
                && !(looked instanceof BeatBot)
                && !looked.isInvisible()
                && !looked.isDeadOrDying()
                && !(looked instanceof ReplayPuppet dummy && dummy.corpse)) {
            draw(mc, looked);
            drawn.add(looked);
        }
        // Logging is throttled to once a second.
        if (PICK_LOG && now - attackerLogAt > 1000) {
            attackerLogAt = now;
            LoggerFactory.getLogger("zenlero")
                    .info("[ZenleRo] hitboxes: focus {} attackers {} looking at {} drawn {}",
                            FOCUS.stream().map(p -> p.getName().getString()
                                + String.format(Locale.ROOT, "@%.1f", p.distanceTo(mc.player))).toList(),
                            ATTACKERS.keySet().stream().map(p -> p.getName().getString()
                                + String.format(Locale.ROOT, "@%.1f", p.distanceTo(mc.player))).toList(),
                            looked == null ? "-" : looked.getName().getString()
                                    + (lookedIsTarget ? "" : " (not looked at)"),
                            drawn.size());
        }
    }

    /** A plain box drawn around where an attacker is shown. */
    private static void outline(LivingEntity living) {
        if (!enabled) {
            return;
        }
        // The bounding box sits at the tick position. Moving it by the render offset keeps the
        // outline on the interpolated model.
        Gizmos.cuboid(living.getBoundingBox().inflate(LIFT).move(shown(living)),
                GizmoStyle.stroke(ATTACKER_EDGE, 2f));
    }

    /** Your current reach shield around {@code target}. */
    public static void draw(Minecraft mc, LivingEntity target) {
        draw(mc, target, IN_REACH);
    }

    /** Draw one entity's shield with {@code color} for the in-reach parts. */
    public static void draw(Minecraft mc, LivingEntity target, int color) {
        if (!enabled || target == null || mc.player == null) {
            return;
        }
        Vec3 eye = eye(mc);
        Reach reach = Reach.of(mc.player);
        AABB box = target.getBoundingBox();
        AABB zone = box.inflate(LIFT);
        Vec3 drawn = shown(target);
        Vec3 camera = mc.gameRenderer.mainCamera().position();
        // Fog is applied only when the drawn box touches the camera's fog.
        fogCam = WorldFog.touches(camera, zone.move(drawn)) ? camera : null;

        // X and Z faces only when the eye is beyond them; both Y faces always.
        if (eye.x < zone.minX) {
            face(eye, reach, box, 0, zone.minX, zone, drawn, color);
        }
        if (eye.x > zone.maxX) {
            face(eye, reach, box, 0, zone.maxX, zone, drawn, color);
        }
        face(eye, reach, box, 1, zone.minY, zone, drawn, color);
        face(eye, reach, box, 1, zone.maxY, zone, drawn, color);
        if (eye.z < zone.minZ) {
            face(eye, reach, box, 2, zone.minZ, zone, drawn, color);
        }
        if (eye.z > zone.maxZ) {
            face(eye, reach, box, 2, zone.maxZ, zone, drawn, color);
        }
    }

    static Vec3 eye(Minecraft mc) {
        // The eye is interpolated to the frame, like the target's drawn position.
        return mc.player.getEyePosition(mc.getDeltaTracker().getGameTimeDeltaPartialTick(true));
    }

    /** Offset from the entity's position to where it is rendered this frame. */
    static Vec3 shown(LivingEntity target) {
        Minecraft mc = Minecraft.getInstance();
        float partial = mc.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        // The offset is zero for an entity that has not moved since the last tick.
        return target.getPosition(partial).subtract(target.position());
    }

    /** One face, sampled coarse first and refined only where the zone is actually split. */
    private static void face(Vec3 eye, Reach reach, AABB box, int axis, double plane,
                             AABB zone, Vec3 drawn, int color) {
        double u0, u1, v0, v1;
        if (axis == 0) {
            // u and v are the two axes other than axis, in the order point() expects: (Y, Z), (X,
            // Z), (X, Y).
            u0 = zone.minY; u1 = zone.maxY; v0 = zone.minZ; v1 = zone.maxZ;
        } else if (axis == 1) {
            u0 = zone.minX; u1 = zone.maxX; v0 = zone.minZ; v1 = zone.maxZ;
        } else {
            u0 = zone.minX; u1 = zone.maxX; v0 = zone.minY; v1 = zone.maxY;
        }
        int cu = cells(u1 - u0);
        int cv = cells(v1 - v0);
        double du = (u1 - u0) / cu;
        double dv = (v1 - v0) / cv;
        // The reach test runs on the real hitbox face, one LIFT back from the drawn plane. Since
        // zone = box inflated by LIFT, zone.minX + LIFT == box.minX. Rectangles are still drawn at
        // plane.
        double wall = plane + (plane == (axis == 0 ? zone.minX : axis == 1 ? zone.minY : zone.minZ) ? LIFT : -LIFT);

        // Scratch arrays only grow, sized by the largest face seen.
        if (coarse.length < cu * cv) {
            coarse = new int[cu * cv];
        }
        boolean split = false;
        // Coarse pass: classify each cell; undecided cells are marked CROSS.
        for (int v = 0; v < cv; v++) {
            for (int u = 0; u < cu; u++) {
                int call = reachOf(eye, reach, box, axis, wall,
                        u0 + u * du, u0 + (u + 1) * du, v0 + v * dv, v0 + (v + 1) * dv);
                // Verdicts share the array with ARGB colours, so a colour argument equal to DONE
                // (0) or CROSS (1) would be read as a marker.
                coarse[v * cu + u] = call == 1 ? color : call == -1 ? OUT_OF_REACH : call == -2 ? DEAD : CROSS;
                split |= call == 0;
            }
        }
        // Refine each run of undecided cells on a finer grid.
        if (split) {
            // The grid must hold one full row of cells: cu * LEAF wide by LEAF high.
            if (grid.length < cu * LEAF * LEAF) {
                grid = new int[cu * LEAF * LEAF];
            }
            double tu = du / LEAF, tv = dv / LEAF;
            int sub = LEAF / 2;
            for (int v = 0; v < cv; v++) {
                for (int u = 0; u < cu; u++) {
                    if (coarse[v * cu + u] != CROSS) continue;
                    // A run of adjacent undecided cells in one row is refined into one grid, so
                    // merge can join rectangles across cell borders.
                    int end = u;
                    while (end + 1 < cu && coarse[v * cu + end + 1] == CROSS) end++;
                    gridW = (end - u + 1) * LEAF;
                    for (int c = u; c <= end; c++) {
                        double a = u0 + c * du, b = u0 + (c + 1) * du;
                        double s = v0 + v * dv, t = v0 + (v + 1) * dv;
                        double ca = (a + b) / 2, cs = (s + t) / 2;
                        int o = (c - u) * LEAF;
                        // Each coarse cell is known split, so refinement starts at its four
                        // quadrants, each sub fine cells wide. With LEAF 8, depth 1 spans 4, depth
                        // 2 spans 2 and depth 3 spans 1.
                        cell(eye, reach, box, axis, wall, a, ca, s, cs, 1, o, 0, sub, color);
                        cell(eye, reach, box, axis, wall, ca, b, s, cs, 1, o + sub, 0, sub, color);
                        cell(eye, reach, box, axis, wall, a, ca, cs, t, 1, o, sub, sub, color);
                        cell(eye, reach, box, axis, wall, ca, b, cs, t, 1, o + sub, sub, sub, color);
                        // DONE stops the final merge over coarse from painting these cells again.
                        coarse[v * cu + c] = DONE;
                    }
                    merge(grid, gridW, LEAF, u0 + u * du, v0 + v * dv, tu, tv, axis, plane, drawn);
                    // Skip the refined run; the loop's u++ moves past it.
                    u = end;
                }
            }
        }
        merge(coarse, cu, cv, u0, v0, du, dv, axis, plane, drawn);
    }

    private static int cells(double span) {
        // At least 1 keeps du and dv finite for a flat box. At most MAX_CELLS per side. A 0.6-wide
        // box spans 0.62 with LIFT, giving round(6.2) = 6 cells.
        return Math.max(1, Math.min(MAX_CELLS, (int) Math.round(span / CELL)));
    }

    /** Apply fog, then paint runs of equal cells as merged rectangles. */
    private static void merge(int[] g, int gw, int gh, double u0, double v0, double tu, double tv,
                              int axis, double plane, Vec3 drawn) {
        // fogCam is set by draw() before its faces are built. Null means no fog.
        Vec3 cam = fogCam;
        // Tint each decided cell by the fog at its centre.
        if (cam != null) {
            for (int v = 0; v < gh; v++) {
                for (int u = 0; u < gw; u++) {
                    int i = v * gw + u;
                    // Fog tints each cell separately, so merged rectangles stop wherever the tint
                    // differs.
                    if (g[i] == DONE || g[i] == CROSS) continue;
                    double a = u0 + (u + 0.5) * tu, s = v0 + (v + 0.5) * tv;
                    // Map (u, v) back to world axes and add the render offset, so fog is sampled
                    // where the cell is drawn.
                    double x = axis == 0 ? plane : a, y = axis == 0 ? a : axis == 1 ? plane : s;
                    double z = axis == 2 ? plane : s;
                    g[i] = WorldFog.apply(g[i], WorldFog.value(cam, x + drawn.x, y + drawn.y, z + drawn.z));
                }
            }
        }
        // Greedy merge: take the longest equal run down a column, then widen rightward while every
        // row of that run still matches.
        for (int u = 0; u < gw; u++) {
            int v = 0;
            while (v < gh) {
                int color = g[v * gw + u];
                if (color == DONE) { v++; continue; }
                int end = v;
                while (end + 1 < gh && g[(end + 1) * gw + u] == color) end++;
                int stop = u;
                extend:
                while (stop + 1 < gw) {
                    for (int e = v; e <= end; e++) {
                        if (g[e * gw + stop + 1] != color) break extend;
                    }
                    stop++;
                }
                // Marking covered cells DONE keeps them from being painted twice.
                for (int c = u; c <= stop; c++) {
                    for (int e = v; e <= end; e++) {
                        g[e * gw + c] = DONE;
                    }
                }
                rect(axis, plane, u0 + u * tu, u0 + (stop + 1) * tu, v0 + v * tv, v0 + (end + 1) * tv, drawn, color);
                v = end + 1;
            }
        }
    }

    // --- Scratch space, sized by the largest hitbox seen and reused -----------
    private static int[] coarse = new int[0];
    private static int[] grid = new int[0];
    private static int gridW;
    private static Vec3 fogCam;
    /**
     * These markers share arrays with ARGB colours.
     */
    private static final int DONE = 0, CROSS = 1;
    /** Refinement depth: a coarse cell holds LEAF×LEAF finest cells. */
    static final int SPLITS = 3, LEAF = 1 << SPLITS;
    /**
     * Writes a span-by-span square into grid, with gridW as the row stride.
     */
    private static void fill(int u, int v, int span, int color) {
        for (int e = v; e < v + span; e++) {
            Arrays.fill(grid, e * gridW + u, e * gridW + u + span, color);
        }
    }

    private static void rect(int axis, double plane, double uA, double uB, double vA, double vB, Vec3 drawn, int fill) {
        Vec3 a = point(axis, plane, uA, vA).add(drawn);
        Vec3 b = point(axis, plane, uB, vA).add(drawn);
        Vec3 c = point(axis, plane, uB, vB).add(drawn);
        Vec3 d = point(axis, plane, uA, vB).add(drawn);
        Gizmos.rect(a, b, c, d, GizmoStyle.fill(fill));
    }

    /** How one small square holds up: 1 all in reach, -1 out of reach, -2 too close, 0 on a split. */
    private static int reachOf(Vec3 eye, Reach reach, AABB box, int axis, double plane,
                               double u0, double u1, double v0, double v1) {
        Vec3 nearest = point(axis, plane,
                Math.max(u0, Math.min(u1, axis == 0 ? eye.y : eye.x)),
                Math.max(v0, Math.min(v1, axis == 2 ? eye.y : eye.z)));
        // A minimum range or margin means corners alone cannot prove the whole square's verdict.
        // Five sample points are used instead.
        boolean specialReach = reach.min() > 0 || reach.margin() > 0;
        if (specialReach) {
            // Test the nearest point and the four corners.
            int passed = 0;
            if (reach.hits(eye, nearest, box)) {
                passed++;
            }
            for (double corner : new double[]{u0, u1}) {
                for (double other : new double[]{v0, v1}) {
                    if (reach.hits(eye, point(axis, plane, corner, other), box)) {
                        passed++;
                    }
                }
            }
            // All five in gives 1 and some give 0. None in gives -2 when the nearest point is too
            // close, else -1.
            return passed == 5 ? 1 : passed > 0 ? 0 : reach.tooClose(eye, nearest, box) ? -2 : -1;
        }
        // With a plain outer reach, only nearest/furthest-corner tests are needed.
        double outer2 = reach.outer() * reach.outer();
        // nearest is the eye clamped into the square, the closest point to the eye. If it is
        // beyond reach, every point in the square is too.
        if (nearest.distanceToSqr(eye) > outer2) {
            return -1;
        }
        // Distance from a point is convex, so the farthest point of a rectangle is one of its
        // corners. If every corner is within reach, the whole square is.
        double far2 = Math.max(
                Math.max(dist2(eye, axis, plane, u0, v0), dist2(eye, axis, plane, u0, v1)),
                Math.max(dist2(eye, axis, plane, u1, v0), dist2(eye, axis, plane, u1, v1)));
        return far2 <= outer2 ? 1 : 0;
    }

    /** Squared distance from eye to a plane point, without allocating a Vec3. */
    private static double dist2(Vec3 eye, int axis, double plane, double u, double v) {
        double x = axis == 0 ? plane : u;
        double y = axis == 0 ? u : axis == 1 ? plane : v;
        double z = axis == 2 ? plane : v;
        double dx = x - eye.x, dy = y - eye.y, dz = z - eye.z;
        return dx * dx + dy * dy + dz * dz;
    }

    private static void cell(Vec3 eye, Reach reach, AABB box, int axis, double plane,
                             double u0, double u1, double v0, double v1, int depth,
                             int u, int v, int span, int color) {
        int call = reachOf(eye, reach, box, axis, plane, u0, u1, v0, v1);
        // A square still split at depth SPLITS is settled by the exact test at its centre.
        if (call == 0 && depth < SPLITS) {
            double um = (u0 + u1) / 2, vm = (v0 + v1) / 2;
            int half = span / 2;
            cell(eye, reach, box, axis, plane, u0, um, v0, vm, depth + 1, u, v, half, color);
            cell(eye, reach, box, axis, plane, um, u1, v0, vm, depth + 1, u + half, v, half, color);
            cell(eye, reach, box, axis, plane, u0, um, vm, v1, depth + 1, u, v + half, half, color);
            cell(eye, reach, box, axis, plane, um, u1, vm, v1, depth + 1, u + half, v + half, half, color);
            return;
        }
        int fill;
        if (call == 1) {
            fill = color;
        } else if (call == -1) {
            fill = OUT_OF_REACH;
        } else if (call == -2) {
            fill = DEAD;
        } else {
            Vec3 pt = point(axis, plane, (u0 + u1) / 2, (v0 + v1) / 2);
            fill = reach.hits(eye, pt, box) ? color : reach.tooClose(eye, pt, box) ? DEAD : OUT_OF_REACH;
        }
        fill(u, v, span, fill);
    }

    /**
     * Verdict for a plain outer reach with no minimum range or margin.
     */
    public static Boolean shadedInReach(Vec3 eye, double reach, AABB box, Vec3 plane) {
        return shadedInReach(eye, new Reach(0.0, reach, 0.0), box, plane);
    }

    /**
     * Whether the shield point {@code plane} on {@code subject} is drawn in reach of {@code showing}.
     * Returns null when the point is not on a face the eye is beyond.
     */
    public static Boolean shadedInReach(Player showing, AABB subject, Vec3 plane) {
        return shadedInReach(showing.getEyePosition(), Reach.of(showing), subject, plane);
    }

    private static Boolean shadedInReach(Vec3 eye, Reach reach, AABB box, Vec3 plane) {
        AABB zone = box.inflate(LIFT);
        // Which face the point lies on - one the eye is standing beyond
        double tolerance = 2 * LIFT;
        int axis;
        double wall;
        if (eye.x < zone.minX && Math.abs(plane.x - box.minX) < tolerance) {
            axis = 0; wall = zone.minX;
        } else if (eye.x > zone.maxX && Math.abs(plane.x - box.maxX) < tolerance) {
            axis = 0; wall = zone.maxX;
        } else if (eye.y < zone.minY && Math.abs(plane.y - box.minY) < tolerance) {
            axis = 1; wall = zone.minY;
        } else if (eye.y > zone.maxY && Math.abs(plane.y - box.maxY) < tolerance) {
            axis = 1; wall = zone.maxY;
        } else if (eye.z < zone.minZ && Math.abs(plane.z - box.minZ) < tolerance) {
            axis = 2; wall = zone.minZ;
        } else if (eye.z > zone.maxZ && Math.abs(plane.z - box.maxZ) < tolerance) {
            axis = 2; wall = zone.maxZ;
        } else {
            return null;
        }

        // The box's own extent on each axis - the same grid and the same drawn
        // zone a rendered frame is built from.
        double u0, u1, v0, v1, u, v;
        if (axis == 0) { u0 = zone.minY; u1 = zone.maxY; v0 = zone.minZ; v1 = zone.maxZ; u = plane.y; v = plane.z; }
        else if (axis == 1) { u0 = zone.minX; u1 = zone.maxX; v0 = zone.minZ; v1 = zone.maxZ; u = plane.x; v = plane.z; }
        else { u0 = zone.minX; u1 = zone.maxX; v0 = zone.minY; v1 = zone.maxY; u = plane.x; v = plane.y; }
        int cu = cells(u1 - u0), cv = cells(v1 - v0);
        double du = (u1 - u0) / cu, dv = (v1 - v0) / cv;

        // Index of the coarse cell holding the point, clamped. A point on the far edge, where (u -
        // u0) / du == cu, lands in the last cell.
        double wu = u0 + Math.max(0, Math.min(cu - 1, (int) ((u - u0) / du))) * du;
        double wv = v0 + Math.max(0, Math.min(cv - 1, (int) ((v - v0) / dv))) * dv;
        double p0 = wu, p1 = wu + du, q0 = wv, q1 = wv + dv;
        // Same shift as in face(): test on the hitbox face rather than the lifted one.
        wall += wall == (axis == 0 ? zone.minX : axis == 1 ? zone.minY : zone.minZ) ? LIFT : -LIFT;
        // This follows the same descent as face() and cell(): coarse cell, then quadrants down to
        // depth SPLITS. It keeps only the quadrant holding the point, so the result matches the
        // colour drawn there.
        for (int level = 0; level <= SPLITS; level++) {
            int call = reachOf(eye, reach, box, axis, wall, p0, p1, q0, q1);
            if (call != 0) {
                // Both out of reach (-1) and too close (-2) count as false.
                return call == 1;
            }
            if (level == SPLITS) {
                break;
            }
            double um = (p0 + p1) / 2, vm = (q0 + q1) / 2;
            // A point exactly on a midline goes to the upper half.
            if (u < um) { p1 = um; } else { p0 = um; }
            if (v < vm) { q1 = vm; } else { q0 = vm; }
        }
        // Still split at the finest drawn level - the exact test at its centre settles it.
        Vec3 mid = point(axis, wall, (p0 + p1) / 2, (q0 + q1) / 2);
        return reach.hits(eye, mid, box);
    }

    private static Vec3 point(int axis, double plane, double u, double v) {
        return axis == 0 ? new Vec3(plane, u, v)
            : axis == 1 ? new Vec3(u, plane, v)
            : new Vec3(u, v, plane);
    }
}
