/*
 * Runs a tracking drill in which an AimPath moves the ghost each tick and perTick scores whether
 * the player's view ray meets the ghost's hitbox. The constructor reads the distance and target
 * keys from Config, falling back to "reach" and "standing", and builds a CheaterPath or a
 * GhostPath with that key's min/max range. start stores the ghost and arms the pose timer, then
 * each move sets the pose before the path moves the ghost. Per-round tallies feed score, rows,
 * summary and tips, and resetRound zeroes them along with the rolling on-target window.
 */
package zenlero.arena;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import zenlero.Config;
import zenlero.Fight;
import zenlero.Reach;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Aim tracking drill: the ghost moves along an {@link AimPath} and the player keeps the crosshair on it, clicking only while it's in reach. */
public final class AimDrill extends Drill {
    /**
     * Length of the rolling on-target window shown live, in ticks.
     */
    static final int LIVE_TICKS = 40;
    /** Distance keys to the min/max distance range handed to the path. */
    public static final Map<String, double[]> DISTANCES = new LinkedHashMap<>();
    static { DISTANCES.put("close", new double[]{1.2, 2.5}); DISTANCES.put("reach", new double[]{2.2, 3.6});
        // "mixed" spans the whole range from the close minimum to the far maximum.
        DISTANCES.put("far", new double[]{3.0, 6.0}); DISTANCES.put("mixed", new double[]{1.2, 6.0}); }

    // Target keys: standing, swimming (the ghost takes the swimming pose), or mixed (it switches between the two).
    public static final List<String> TARGETS = List.of("standing", "swimming", "mixed");

    /**
     * Any key that isn't "swimming" or "mixed" shows as "Standing", including unknown ones.
     */
    public static String targetName(String key) { return switch (key) { case "swimming" -> "Swimming"; case "mixed" -> "Mixed"; default -> "Standing"; }; }
    public static String distanceName(String key) { return switch (key) { case "close" -> "Close"; case "far" -> "Far"; case "mixed" -> "Mixed"; default -> "In reach"; }; }
    /**
     * An unknown key borrows the reach range and falls to the "In reach" name, so "bogus" gives
     * "In reach (2.2-3.6)"; "far" gives "Far (3-6)".
     */
    public static String distanceLabel(String key) { double[] d = DISTANCES.getOrDefault(key, DISTANCES.get("reach"));
        return String.format(Locale.ROOT, "%s (%s-%s)", distanceName(key), num(d[0]), num(d[1])); }
    /**
     * Drops the ".0" from whole numbers, so 3.0 prints as "3" while 1.2 stays "1.2".
     */
    private static String num(double v) { return v == Math.rint(v) ? String.valueOf((int) v) : String.valueOf(v); }
    /**
     * Falling back to "reach" guarantees the constructor's DISTANCES.get finds an entry.
     */
    static String distanceId() { return DISTANCES.containsKey(Config.INSTANCE.aimDistance) ? Config.INSTANCE.aimDistance : "reach"; }
    static String targetId() { return TARGETS.contains(Config.INSTANCE.aimTarget) ? Config.INSTANCE.aimTarget : "standing"; }

    /**
     * laggy is forced false in cheater mode, which is why mode() and intro() never show a laggy
     * cheater.
     */
    public final boolean laggy, cheater;
    private final String distance, target;
    private final AimPath path;
    // Round tallies: ticks with the crosshair on the ghost, ticks in reach, ticks while swimming, and the summed vertical offset of the aim point.
    double reachLimit = 3.0, reachNow; boolean inReach;
    public int aimTicks, onTargetTicks; int inReachTicks, swimTicks, swimOnTarget; private int swimFor; double horizonOffsetSum;
    /**
     * The denominator grows with ticks until it caps at 40, and max(1, ...) keeps it above zero;
     * with 5 of the first 10 ticks on target this gives 5/10 = 0.5.
     */
    public float liveOnTarget() { return (float) liveCount / Math.min(LIVE_TICKS, Math.max(1, ticks)); }
    /**
     * Gives 0 before any tick of the round is counted.
     */
    public float roundOnTarget() { return aimTicks == 0 ? 0.0F : (float) onTargetTicks / aimTicks; }
    // Ring buffer over the last LIVE_TICKS ticks; liveCount is how many of them were on target.
    private final boolean[] live = new boolean[LIVE_TICKS]; private int liveCount;

    AimDrill(boolean laggy, boolean cheater) {
        this.laggy = laggy && !cheater; this.cheater = cheater;
        this.distance = distanceId(); this.target = targetId();
        double[] d = DISTANCES.get(distance);
        // The cheater path takes only the distance range and the shared random; the ghost path
        // also gets the laggy flag.
        this.path = cheater ? new CheaterPath(random, d[0], d[1]) : new GhostPath(random, this.laggy, d[0], d[1], 1.0D, 1.25D);
    }

    @Override public String name() { return cheater ? "Cheater aim drill" : "Aim drill"; }
    @Override public String id() { return cheater ? "aimcheat" : "aim"; }
    /** Mode and difficulty, plus distance and target when they aren't the defaults. */
    @Override public String mode() { return (cheater ? "" : laggy ? "laggy " : "smooth ") + difficulty
        + (distance.equals("reach") ? "" : ", " + distance) + (target.equals("standing") ? "" : ", " + target); }
    @Override public Ghost ghost() { return Ghost.PATH; }

    @Override public String intro() { return cheater
        ? "Cheater aim drill: the ghost bunny hops around you at a speed cheater's pace and cuts straight through you after your hits and every few seconds. It won't hit back. Track it and click when it's in reach. Distance: " + distanceLabel(distance) + "." + (target.equals("standing") ? "" : " Target: " + targetName(target).toLowerCase(Locale.ROOT) + ".")
        : "Aim drill (" + (laggy ? "laggy: the ghost freezes and teleports like a player losing packets" : "smooth") + "). It won't hit back or take knockback. Keep your crosshair on it and click when it's in reach. Distance: " + distanceLabel(distance) + "." + (target.equals("standing") ? "" : " Target: " + targetName(target).toLowerCase(Locale.ROOT) + "."); }

    @Override void start(Player player, ArenaGhost ghost) {
        // Resetting swimFor to 0 makes the first pose call of a mixed target flip the pose at
        // once.
        super.start(player, ghost); path.start(player, ghost); this.ghost = ghost; swimFor = 0; }
    /**
     * Clearing drillPose returns the ghost to its normal pose once the drill ends.
     */
    @Override void stop() { if (ghost != null) ghost.drillPose = null; }

    private ArenaGhost ghost; private boolean swimming;

    // Mixed flips between standing and swimming on a random timer; the other targets keep a fixed pose.
    private void pose(ArenaGhost ghost) {
        // Each mixed pose holds for 60 to 139 ticks before flipping again.
        if (target.equals("mixed") && --swimFor <= 0) { swimming = !swimming; swimFor = 60 + random.nextInt(80); }
        else if (!target.equals("mixed")) swimming = target.equals("swimming");
        ghost.drillPose = swimming ? Pose.SWIMMING : null; }
    @Override protected void resetRound() {
        swimTicks = swimOnTarget = 0; inReachTicks = aimTicks = 0; onTargetTicks = 0; horizonOffsetSum = 0;
        Arrays.fill(live, false); liveCount = 0; }
    @Override void moveGhost(Player player, ArenaGhost ghost) {
        // The pose is set before the path moves the ghost, so this tick's movement and placement
        // see the current swimming flag.
        pose(ghost); path.move(player, ghost); }
    @Override void placeGhost(ArenaGhost ghost) { path.place(ghost);
        // A swimming ghost keeps the path's x and z but is dropped to the arena floor.
        if (swimming) ghost.setPos(ghost.getX(), Arena.FLOOR_Y, ghost.getZ()); }

    @Override protected void perTick(Player player, ArenaGhost ghost) {
        Vec3 eye = player.getEyePosition();
        AABB box = ghost.getBoundingBox();
        // Ray from the eye along the view direction, 6 blocks long, against the ghost's hitbox.
        Optional<Vec3> hit = box.clip(eye, eye.add(player.getViewVector(1.0F).scale(6.0)));
        aimTicks++;
        // This is the distance to the nearest point of the box, so it is 0 when the eye is inside
        // the hitbox.
        reachNow = Math.sqrt(box.distanceToSqr(eye));
        Reach gate = Reach.of(player); reachLimit = gate.outer();
        // Reach counts only between the player's inner and outer limits; being too close counts as
        // out of reach as well.
        inReach = reachNow <= reachLimit && reachNow >= gate.inner();
        if (inReach) inReachTicks++;
        boolean on = hit.isPresent();
        // Each slot holds one tick, so tick 45 overwrites slot 5, which held tick 5.
        int slot = ticks % LIVE_TICKS;
        // The old slot value is removed from liveCount before it is overwritten, which keeps
        // liveCount equal to the number of true slots.
        if (live[slot]) liveCount--; live[slot] = on;
        if (swimming) { swimTicks++; if (on) swimOnTarget++; }
        // Each on-target tick earns 2 points, so a full 40-tick window on target adds 80.
        if (on) { liveCount++; onTargetTicks++; points += 2;
            // Vertical distance between the aim point and the eye height clamped into the hitbox.
            horizonOffsetSum += Math.abs(hit.get().y - Mth.clamp(eye.y, box.minY, box.maxY)); }
    }
    @Override void onClick() { super.onClick(); }
    @Override void onHit(Fight.Swing swing, boolean fresh) {
        // After the hit is recorded and shown, the path gets a chance to react; the interface
        // default ignores it.
        super.onHit(swing, fresh); verdict("Hit", 0xFF55FF55, 50); path.onHit(); }

    @Override public int score() { // Tracking points minus 25 per missed click.
        // With 300 tracking points, 10 clicks and 6 hits the score is 300 - 4 * 25 = 200; it never
        // goes below 0.
        return Math.max(0, points - (clicks - hits) * 25); }

    /**
     * The live bar is green from 65%, yellow from 35%, and red below that.
     */
    @Override public List<Row> rows() { float onTarget = liveOnTarget(); return List.of(
        new Row(String.format(Locale.ROOT, "On target %3d%%", pct(onTarget)), onTarget, onTarget >= 0.65F ? 0xFF55FF55 : onTarget >= 0.35F ? 0xFFFFFF55 : 0xFFFF5555),
        new Row(String.format(Locale.ROOT, "Round: on target %d%% · hits %d/%d (%d%%)", pct(roundOnTarget()), hits, clicks, pct(accuracy())), 0xFFFFFFFF),
        new Row(String.format(Locale.ROOT, "Distance %.1f · %s", reachNow, inReach ? "in reach: click" : "out of reach: just track"), inReach ? 0xFF55FF55 : 0xFFAAAAAA)); }
    @Override public String hint() { return "2/tick on target · +50 hit · -25 miss"; }
    /**
     * Average vertical offset per on-target tick, or 0 when the ghost was never tracked.
     */
    @Override protected String summary() { double off = onTargetTicks == 0 ? 0 : horizonOffsetSum / onTargetTicks;
        return String.format(Locale.ROOT, "hits %d/%d clicks (%d%%) · on target %d%% · %.2f blocks off the horizon",
            hits, clicks, pct(accuracy()), pct(roundOnTarget()), off); }

    /** The tips under the summary: specific corrections for the round just played. */
    @Override protected List<String> tips() { List<String> t = list();
        // Both accuracies are scaled to percentages from 0 to 100 before the thresholds below.
        double clickAcc = accuracy() * 100.0F, tickAcc = roundOnTarget() * 100.0F, off = onTargetTicks == 0 ? 0.0D : horizonOffsetSum / onTargetTicks;
        // This tip needs at least 5 clicks, with fewer than 60% of them landing.
        if (clicks >= 5 && clickAcc < 60D) t.add("Many clicks missed. Click when the crosshair is on them, not on a rhythm.");
        if (cheater && tickAcc < 45D) t.add("Speed cheaters bob 1.25 blocks with every hop. Follow them sideways and keep the crosshair on the body's middle, not the head.");
        if (cheater && clicks >= 5 && clickAcc < 60D) t.add("When it cuts through you, don't flick after it. Turn with it: it comes out the other side at about the same distance.");
        if (!cheater && tickAcc < 45D) t.add(laggy ? "Laggy players freeze, then jump. Don't chase the freeze. Hold your aim where they last were and follow when they land." : "Track them. Keep the crosshair on the body while they strafe, and turn with their direction changes.");
        if (off > 0.35D) t.add("Your aim drifted up or down. Keep it on the horizon line for maximum reach.");
        // Fires only after 40 or more swimming ticks, and only when fewer than 40% of them were on
        // target.
        if (swimTicks >= 40 && swimOnTarget < swimTicks * 0.4) t.add("You lost it while it was swimming: aim lower. A swimmer is only 0.6 high, right on the floor, so keep the crosshair down on it.");
        // Close-range rounds are exempt from the out-of-reach tip.
        if (!distance.equals("close") && aimTicks > 0 && inReachTicks < aimTicks / 2 && clicks > hits * 2)
            t.add("It spent most of the round out of reach. Keep tracking it there, but only click once it's back within 3 blocks.");
        // The suggestion depends on the mode: cheater rounds point to another distance, laggy
        // rounds only to difficulty, and smooth rounds also to laggy mode.
        if (clickAcc >= 75D && tickAcc >= 65D) t.add("Strong round. Try a harder difficulty" + (cheater ? " or another aim distance." : laggy ? "." : " or the laggy mode."));
        return t; }
}
