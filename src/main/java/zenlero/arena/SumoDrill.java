package zenlero.arena;

import java.util.List;
import java.util.Locale;

import zenlero.Config;
import zenlero.Fight;
import zenlero.ZenleRoClient;
import zenlero.replay.Replay;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Sumo: knock the ghost off a round dais and stay on it yourself. Scores
 * sprint knockback, holding the middle and jump resets taken at the edge.
 * Nobody loses health; falling below the floor ends the bout.
 *
 * Rings are sized in {@link #radius}.
 */
public final class SumoDrill extends Drill {

    /** The ring sizes, smallest first. */
    public static final java.util.List<String> RINGS = java.util.List.of("small", "medium", "large");
    static final int LIFT = 4;

    /** How close to the rim counts as "at the edge". */
    static final double EDGE = 2.0;

    /** How far below the floor ends a bout. */
    static final double FELL = 1.2;

    /** Everyone starts this far in from the rim, facing in. */
    static final double SPAWN_IN = 2.5;

    /**
     * Bouts you won and lost, and your hits that landed; resetRound zeroes these with the other
     * tallies.
     */
    int won;
    int lost;
    int landed;
    /** landed hits with sprint knockback */
    int sprintHits;
    /** sprint hits that came from a sprint reset */
    int resets;
    /** your landed hits at 90% charge or less */
    int underCharged;
    /** your landed hits without sprint knockback */
    int noSprint;
    /** its hits that caught you near the edge */
    int edgeHits;
    /** ...and that you jump-reset in time */
    int edgeResets;
    /** ticks you were nearer the middle than it */
    int centerTicks;
    /** ticks with both of you on the ring */
    int bothTicks;
    /** ticks you spent within {@link #EDGE} of the rim */
    int edgeTicks;
    /** summed distance from the middle, you / ghost */
    double youOut;
    double ghostOut;

    /** ticks left with both held still after a reset */
    private int hold;
    /** tick the last bout ended on (see {@link #onCancel}) */
    private int boutTick = -100;
    /** the last hit on you landed near the edge; settled by the next cancel */
    private boolean edgeHitPending;
    /**
     * The level the ring blocks were set in; unbuild only clears them while that level is still
     * the current one.
     */
    private ClientLevel builtIn;
    /**
     * Radius the ring was built at, so a changed ring setting can be told from a repeat call.
     */
    private double builtRadius;
    /**
     * Every position dais set, emptied by unbuild.
     */
    private final java.util.List<net.minecraft.core.BlockPos> ring = new java.util.ArrayList<>();

    /** Radius of the configured ring. */
    static double radius() {
        return radius(Config.INSTANCE.sumoRing);
    }

    /** Height of the ring floor. */
    static double top() {
        // dais lays the floor blocks at y 68, so 69 is the height you stand at on top of them.
        return 69;
    }

    /** Distance across the floor from the middle, whatever the height. */
    private static double out(Entity e) {
        // The dais is centred on x = 0, z = 0, so this is the distance from the ring's middle.
        return Math.hypot(e.getX(), e.getZ());
    }

    /**
     * radius() for a given ring name, so a replay can be sized by the ring it
     * recorded rather than the one configured now.
     */
    static double radius(String ring) {
        // A null or unknown name sizes as the medium ring, 8.6.
        return switch (ring == null ? "" : ring) {
            case "small" -> 5.6;
            case "large" -> 11.6;
            default -> 8.6;
        };
    }

    /** Display name of a ring size. */
    public static String ringName(String ring) {
        // Unlike radius(String), this switches on ring directly, so ring must not be null; unknown
        // names show as medium.
        return switch (ring) {
            case "small" -> "Small (12)";
            case "large" -> "Large (24)";
            default -> "Medium (18)";
        };
    }

    /**
     * Per difficulty: {how much it cuts in between you and the middle, how far
     * in from the rim it turns back when you aren't further out}.
     */
    static final double[][] HABITS = {
            {0.0, 0.8},
            {0.5, 1.0},
            {0.8, 1.2},
            {1.0, 1.4}
    };

    /** How close to the rim the ghost always turns back toward the middle. */
    static final double PRESS_EDGE = 0.9;
    /**
     * Per difficulty: {resprint at least, jump reset at least, min charge at
     * least, hit select (on if > 0), chance of an uppercut per approach}.
     */
    static final double[][] SKILLS = {
            {0.50, 0.00, 0.85, 0, 0},
            {0.80, 0.30, 0.92, 0, 0},
            {0.95, 0.70, 0.92, 1.0, 0.3},
            {1.00, 0.90, 0.95, 1.0, 0.5}
    };

    /** whether the ghost goes for an uppercut on this approach */
    private boolean upPlan;
    /** the ghost has been out of range since the last plan */
    private boolean apart = true;

    /** How long both stand still after a reset. */
    static final int HOLD_TICKS = 20;

    /** Ticks of holding the middle per point. */
    static final int CENTER_EVERY = 10;

    // verdict values
    static final int WIN = 200;
    static final int LOSS = -150;
    static final int SPRINT = 20;
    static final int RESET = 10;
    /** jump reset at the edge */
    static final int EDGE_RESET = 40;
    /** no jump reset, or a mistimed one, at the edge */
    static final int EDGE_MISS = -10;

    @Override
    public String name() {
        return "Sumo drill";
    }

    @Override
    public String id() {
        return "sumo";
    }

    @Override
    public Ghost ghost() {
        return Ghost.FIGHT;
    }

    @Override
    boolean startsClose() {
        return true;
    }

    @Override
    public String intro() {
        return "Sumo drill: knock the ghost off the ring and don't fall off yourself. Sprint-hit and W-tap for knockback, hold the middle, and jump-reset its hits at the edge. Nobody loses health.";
    }

    @Override
    protected void resetRound() {
        won = lost = landed = sprintHits = resets = underCharged = noSprint = edgeHits = edgeResets = centerTicks = bothTicks = edgeTicks = 0;
        youOut = ghostOut = 0;
        edgeHitPending = false;
        // -100 keeps ticks - boutTick well over 10 at the start, so onCancel shows its verdict.
        boutTick = -100;
    }

    // ---- Lifecycle ----

    @Override
    void start(Player you, ArenaGhost g) {
        super.start(you, g);
        // The ring goes up before place puts both on it; build does nothing if this level already
        // has it at this size.
        build();
        // sumo rules for the ghost's play
        if (g != null) skills(g, true);
        // place needs both; with either missing nobody is moved and no hold starts.
        if (you != null && g != null) place(you, g);
    }

    @Override
    void stop() {
        // Takes the ring down from the level it was built in; if that level is no longer current,
        // only the remembered positions are dropped.
        unbuild();
        // hand the ghost its normal settings back
        var g = Arena.ghost();
        if (g != null) skills(g, false);
    }

    private static void skills(ArenaGhost g, boolean on) {
        // One SKILLS row per difficulty, picked by ordinal, so the rows must follow the difficulty
        // order.
        var s = SKILLS[g.settings.difficulty.ordinal()];
        // Off sets every override to 0 or false, not to values from before start.
        g.settings.resprintAtLeast = on ? s[0] : 0.0;
        g.settings.jumpResetAtLeast = on ? s[1] : 0.0;
        g.settings.minChargeAtLeast = on ? s[2] : 0.0;
        // Column 3 is a switch: any value above 0 turns hit select on.
        g.settings.hitSelect = on && s[3] > 0;
        g.settings.noStrafe = on;
        g.settings.noCrits = on;
    }

    /**
     * Whether the ghost goes for an uppercut: decided once each time it closes
     * in from beyond 4.5 blocks, and dropped inside 2 blocks.
     */
    @Override
    boolean uppercuts(ArenaGhost ghost) {
        LocalPlayer you = Arena.player();
        // During the hold, or with no player, there is no uppercut and the approach state is left
        // as it was.
        if (you == null || hold > 0) return false;
        double apartDist = ghost.distanceTo(you);
        // Between 2 and 4.5 blocks the plan stays as rolled, so there is one roll per approach;
        // the third difficulty goes for it on about 3 approaches in 10.
        if (apartDist > 4.5) apart = true;
        else if (apart) {
            apart = false;
            // Rolled only on the first tick back within 4.5 after being farther away.
            upPlan = random.nextDouble() < SKILLS[ghost.settings.difficulty.ordinal()][4];
        }
        if (apartDist < 2.0) upPlan = false;
        return upPlan;
    }

    // ---- The ring ----

    /** Builds the ring in the current level, unless it's already there at this size. */
    private void build() {
        ClientLevel level = Arena.level();
        if (level == null) return;
        // Same level and same configured size: the blocks are already there, so nothing is placed
        // twice.
        if (level == builtIn && builtRadius == radius()) return;
        // Clears the old ring first, so a size change leaves no blocks of the previous one.
        unbuild();
        builtIn = level;
        builtRadius = radius();
        ring.addAll(dais(level, radius()));
    }

    private void unbuild() {
        // Only sets blocks back in the level they were placed in; a different or missing level
        // just drops the list.
        if (builtIn != null && builtIn == Arena.level()) undais(builtIn, ring);
        builtIn = null;
        ring.clear();
    }

    /**
     * The dais: a smooth sandstone floor with a red terracotta rim, quartz
     * walls with pillar posts under the rim, and a ring of quartz bricks
     * around its foot. Returns every position set, so {@link #undais} can
     * take it down again.
     */
    static java.util.List<net.minecraft.core.BlockPos> dais(ClientLevel level, double radius) {
        long t0 = System.nanoTime();
        java.util.List<net.minecraft.core.BlockPos> placed = new java.util.ArrayList<>();
        var white = net.minecraft.world.level.block.Blocks.SMOOTH_SANDSTONE.defaultBlockState();
        var rim = Rome.block("minecraft:red_terracotta");
        var wall = net.minecraft.world.level.block.Blocks.SMOOTH_QUARTZ.defaultBlockState();
        var column = net.minecraft.world.level.block.Blocks.QUARTZ_PILLAR.defaultBlockState();
        var footRing = net.minecraft.world.level.block.Blocks.QUARTZ_BRICKS.defaultBlockState();
        // Half-width of the scanned square. Radius 8.6 gives 10, covering columns -10 to 9, and
        // each cell is measured from its centre at +0.5.
        int r = (int) Math.ceil(radius) + 1;
        int ty = 68;      // floor layer
        // One pillar post per about four blocks of rim. For radius 8.6: 2π·8.6/4 ≈ 13.5, which
        // rounds to 14.
        int cols = (int) Math.round(2 * Math.PI * radius / 4);
        for (int ix = -r; ix < r; ix++) for (int iz = -r; iz < r; iz++) {
            double d = Math.hypot(ix + 0.5, iz + 0.5);
            // Past radius + 1 nothing is placed; the band from radius to radius + 1 only gets the
            // quartz-brick ring at y 65, level with the wall's foot.
            if (d > radius + 1) continue;
            if (d > radius) {
                put(level, placed, new net.minecraft.core.BlockPos(ix, ty - 3, iz), footRing);
                continue;
            }
            // The outer one-block band of the floor is the rim, and only cells in that band get a
            // wall underneath.
            put(level, placed, new net.minecraft.core.BlockPos(ix, ty, iz),
                    d > radius - 1 ? rim : white);
            if (d <= radius - 1) continue;
            // wall under the rim, with a pillar post about every four blocks round
            double ang = Math.atan2(iz + 0.5, ix + 0.5);
            // atan2 gives -π to π, so ang / 2π + 1 lies in 0.5 to 1.5 and frac stays positive.
            double frac = (ang / (2 * Math.PI) + 1) * cols;
            // The first 30% of each of the cols segments is pillar, the rest smooth quartz.
            var post = (frac - Math.floor(frac)) < 0.3 ? column : wall;
            // Three wall blocks, y 65 to 67, under the rim at 68.
            for (int wy = ty - 3; wy < ty; wy++)
                put(level, placed, new net.minecraft.core.BlockPos(ix, wy, iz), post);
        }
        if (zenlero.Dev.flag("zenlero.recLog"))
            org.slf4j.LoggerFactory.getLogger("zenlero").info(String.format(java.util.Locale.ROOT,
                    "[arena] sumo dais (radius %.1f, %d blocks) built in %.1f ms",
                    radius, placed.size(), (System.nanoTime() - t0) / 1e6));
        return placed;
    }

    /** One ring block, remembered for {@link #undais}. */
    private static void put(ClientLevel level, java.util.List<net.minecraft.core.BlockPos> placed,
            net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        // Flag 2 without flag 1, so the block changes without neighbour updates.
        level.setBlock(pos, state, 2);
        placed.add(pos);
    }

    /** Sets every placed position back to air. */
    static void undais(ClientLevel level, java.util.List<net.minecraft.core.BlockPos> placed) {
        // Every position goes to air, whatever stood there before dais ran.
        for (var pos : placed) level.setBlock(pos,
                net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
    }


    /**
     * What ring this replay was fought on. New recordings store it; for older
     * sumo ones it's the smallest ring that fits the farthest point stood on
     * at floor height.
     */
    static String ringOf(Replay replay) {
        if (replay.sumoRing != null) return replay.sumoRing;
        // only sumo replays have a ring
        boolean sumo = "sumo".equals(replay.mode);
        // Another mode has no ring; a replay with no mode is still sized if it has floor points.
        if (!sumo && replay.mode != null) return null;
        double worst = -1;
        double y = top();
        // Records of 9 floats: x, y and z offsets from the replay origin at 0 to 2, and flags at
        // 8; a short tail is skipped.
        for (float[] f : replay.frames) for (
                int i = 0; i + 8 < f.length; i += 9) {
            int flags = (int) f[i + 8];
            // Only records with both the PRESENT and GROUND flags set count.
            if ((flags & Replay.PRESENT) == 0 || (flags & Replay.GROUND) == 0) continue;
            if (Math.abs(f[i + 1] + replay.oy - y) > 0.3) continue;   // on the floor
            worst = Math.max(worst, Math.hypot(f[i] + replay.ox, f[i + 2] + replay.oz));
        }
        // Smallest ring whose dais, out to radius + 1, reaches the farthest point. A farthest
        // point of 9.0 is past small's 6.6 but within medium's 9.6.
        if (worst >= 0) for (String size : RINGS) if (radius(size) + 1 >= worst) return size;
        // A sumo replay with no floor points gets the configured ring, one farther out than every
        // ring gets large, and anything else gets null.
        return sumo ? worst < 0 ? Config.INSTANCE.sumoRing : "large" : null;
    }

    /**
     * Back on your marks: both on their spawn points facing each other, the
     * fight state cleared, and both held still for {@link #HOLD_TICKS}.
     */
    private void place(Player you, ArenaGhost g) {
        double y = top();
        // You start on the -z side with yaw 0 facing +z, and the ghost on the +z side with yaw 180
        // facing -z, so they face each other across the middle.
        you.snapTo(0, y, -spawn(), 0, 0);
        // Velocity and fall distance are cleared so nothing from the drop that ended the bout
        // carries onto the spawn.
        you.setDeltaMovement(0, 0, 0);
        you.resetFallDistance();
        g.snapTo(0, y, spawn(), 180, 0);
        g.setYHeadRot(180);
        g.setDeltaMovement(0, 0, 0);
        g.resetFallDistance();
        g.forget();
        ArenaCombat.clear();
        ZenleRoClient.FIGHT.clearHistory();
        // Starts the still period, which perTick counts down.
        hold = HOLD_TICKS;
    }

    // ---- Per tick ----

    /** Spawn distance from the middle: {@link #SPAWN_IN} in from the rim, but at least that. */
    static double spawn() {
        // Small 5.6 gives 3.1, medium 6.1 and large 9.1; the floor of 2.5 only matters below
        // radius 5.
        return Math.max(SPAWN_IN, radius() - SPAWN_IN);
    }

    // ---- Play ----

    @Override
    protected void perTick(Player you, ArenaGhost g) {
        // Counting down first means the tick it reaches 0 is already a live one.
        if (hold > 0) {
            hold--;
        }

        // Below the floor is off the ring; during the hold it's just a reset.
        if (you.getY() < top() - FELL || g.getY() < top() - FELL) {
            // The line is 69 - 1.2 = 67.8. During the hold a fall just puts both back, with no
            // verdict.
            if (hold > 0) place(you, g);
            else bout(you.getY() < top() - FELL, g.getY() < top() - FELL, you, g);
            // No ring ticks are counted on a tick someone is off.
            return;
        }

        double youFromMiddle = out(you);
        double ghostFromMiddle = out(g);
        // bothTicks is the base for the middle share and for the averages in summary.
        bothTicks++;
        youOut += youFromMiddle;
        ghostOut += ghostFromMiddle;
        // Within 2 of the rim counts as the edge, so beyond 6.6 on the medium ring.
        if (youFromMiddle > radius() - EDGE) edgeTicks++;
        // a point for every CENTER_EVERY ticks nearer the middle than it
        if (youFromMiddle < ghostFromMiddle) {
            // Every nearer tick counts, but only each 10th earns the point, and the count carries
            // across bouts.
            if (++centerTicks % CENTER_EVERY == 0) points++;
        }
    }

    /** Someone went off the ring: credit it and reset the bout. */
    private void bout(boolean youDown, boolean gDown, Player you, ArenaGhost g) {
        if (youDown && gDown) {
            // Both off on one tick scores nothing either way.
            verdict("You both went off: no bout", 0xFFAAAAAA, 0);
        } else if (gDown) {
            won++;
            verdict("Knocked it off!", 0xFF55FF55, WIN);
            you.level().playLocalSound(you.getX(), you.getY(), you.getZ(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.5f, 1.4f, false);
        } else {
            lost++;
            verdict("You fell off", 0xFFFF5555, LOSS);
        }
        // Marks the bout's end for onCancel's 10-tick window.
        boutTick = ticks;
        place(you, g);
    }

    // ---- The hold ----

    /** The ghost takes no hits while the hold lasts. */
    @Override
    boolean shrugsOff(Entity e) {
        // Only the arena's ghost, and only while the hold lasts.
        return hold > 0 && e == Arena.ghost();
    }

    /** ...and stands still. */
    @Override
    boolean ghostActs(ArenaGhost g, LivingEntity foe, zenlero.ghost.GhostBrain brain) {
        // false lets the ghost's own brain act as usual.
        if (hold <= 0 || g != Arena.ghost()) return false;
        zenlero.ghost.GhostBrain.stand(g);
        return true;
    }

    // ---- Their legs ----

    /**
     * The ghost's footwork: near the rim it heads back to the middle; on the
     * levels that do it, it otherwise moves to cut in between you and the
     * middle.
     */
    @Override
    void ghostMoved(ArenaGhost g) {
        LocalPlayer you = Arena.player();
        if (g != Arena.ghost() || you == null || hold > 0) return;
        // One HABITS row per difficulty by ordinal: column 0 weights cutting in, and column 1 sets
        // the width of the turn-back band.
        double[] h = HABITS[g.settings.difficulty.ordinal()];

        double gx = g.getX(), gz = g.getZ();
        double r = Math.hypot(gx, gz);
        double px = you.getX(), pz = you.getZ();
        double pr = Math.hypot(px, pz);
        // Half a block of slack, so near-equal distances don't count as you being further out.
        boolean youFurtherOut = pr > r + 0.5;
        double yaw = Math.toRadians(g.getYRot());
        double sn = Math.sin(yaw), cs = Math.cos(yaw);

        // Too near the rim, or inside its band while you're not further out: back to the middle.
        if (r > 0.001 && (r > radius() - PRESS_EDGE || (!youFurtherOut && r > radius() - h[1]))) {
            // r > 0.001 guards the divide. Beyond radius - 0.9 it always turns back (past 7.7 on
            // the medium ring), and past radius - h[1] too unless you are further out.
            steer(g, -gx / r, -gz / r, sn, cs);
            return;
        }
        // Zero weight, on the lowest level, means no cutting in.
        if (h[0] <= 0) return;

        double sx = gx - px, sz = gz - pz;
        double sep = Math.hypot(sx, sz);
        // Skipped when you stand within 1 of the middle (no clear inward direction), when it is on
        // top of you, or when you are more than 6 apart.
        if (pr < 1 || sep < 0.5 || sep > 6) return;
        // from you toward the middle
        double inx = -px / pr, inz = -pz / pr;
        // already between you and the middle: stop sidestepping
        if ((sx * inx + sz * inz) / sep > 0.7) {
            // A ratio above 0.7 means it stands within about 45° of your middle side. Only the
            // strafe is cleared; the forward input stays.
            g.xxa = 0;
            return;
        }
        // a spot 1.5 blocks from you toward the middle
        double trx = px + inx * 1.5 - gx;
        double trz = pz + inz * 1.5 - gz;
        double tl = Math.hypot(trx, trz);
        if (tl < 0.001) return;
        // blend of heading at you and heading for that spot
        double ax = -sx / sep * (1 - h[0]) + trx / tl * h[0];
        double az = -sz / sep * (1 - h[0]) + trz / tl * h[0];
        double al = Math.hypot(ax, az);
        if (al > 0.001) steer(g, ax / al, az / al, sn, cs);
    }

    /**
     * Turns a world direction into the ghost's forward/strafe inputs for its
     * yaw, scaled so the larger one is 1. Sprint stops unless it's mostly
     * walking forward.
     */
    private static void steer(ArenaGhost g, double wx, double wz, double sn, double cs) {
        // Forward is (-sin yaw, cos yaw) in x and z.
        float forward = (float) (-wx * sn + wz * cs);   // forward
        // Left is (cos yaw, sin yaw), so a positive strafe steps left.
        float strafe = (float) (wx * cs + wz * sn);   // strafe
        // A direction 45° off gives both inputs size 1 rather than 0.71.
        float m = Math.max(Math.abs(forward), Math.abs(strafe));
        if (m < 0.001) return;
        g.zza = forward / m;
        g.xxa = strafe / m;
        // Below 0.3 forward, meaning mostly sideways or backward, sprint is dropped; steer never
        // turns sprint on.
        if (g.zza < 0.3f) g.setSprinting(false);
    }

    // ---- Hits & edges ----

    @Override
    void onHit(Fight.Swing swing, boolean landed) {
        super.onHit(swing, landed);
        // Missed or null swings add nothing.
        if (swing == null || !landed) return;
        this.landed++;

        // Exactly 0.9 counts as under-charged. Each landed hit falls in one bucket only, checked
        // in this order.
        boolean strong = swing.charge() > 0.9f;
        if (!strong) {
            underCharged++;
            verdict(String.format(Locale.ROOT, "Under-charged (%d%%): weak knockback", pct(swing.charge())), 0xFFFFFF55, 0);
        } else if (!swing.sprintHit()) {
            noSprint++;
            verdict(swing.sprintLost() ? "No sprint knockback: you held sprint, so it wasn't reset"
                    : "No sprint knockback: you weren't sprinting", 0xFFFFFF55, 0);
        } else {
            sprintHits++;
            // Resets are counted only among sprint hits.
            if (swing.sprintReset()) resets++;
            verdict("Sprint knockback" + (swing.sprintReset() ? ", reset" : ""), 0xFF55FF55,
                    SPRINT + (swing.sprintReset() ? RESET : 0));
        }
    }

    @Override
    void onHurt() {
        // Any hit on you ends the current uppercut plan.
        upPlan = false;
        // Each hit overwrites the pending flag, so a later hit away from the edge drops an
        // unjudged one.
        LocalPlayer you = Arena.player();
        // only hits taken near the edge are judged for a jump reset
        edgeHitPending = you != null && out(you) > radius() - EDGE;
    }

    @Override
    void onCancel(Fight.Cancel cancel) {
        // Only the first cancel after an edge hit is judged, and the flag is cleared before
        // scoring.
        if (!edgeHitPending) return;
        edgeHitPending = false;
        edgeHits++;
        // Anything but good, including values other than early and late, reads as no jump reset.
        boolean good = "good".equals(cancel.jump());
        if (good) edgeResets++;
        String msg = good ? "Jump reset at the edge"
                : switch (cancel.jump()) {
            case "early" -> "Jumped early at the edge";
            case "late" -> "Jumped late at the edge";
            default -> "No jump reset at the edge";
        };
        int value = good ? EDGE_RESET : EDGE_MISS;
        // right after a bout, score it without showing it over the bout's verdict
        if (ticks - boutTick < 10) points += value;
        else verdict(msg, good ? 0xFF55FF55 : 0xFFFFFF55, value);
    }

    /** Share of both-on-the-ring ticks you held the middle, in %. */
    private int heldPct() {
        return pct(centerTicks, bothTicks);
    }

    @Override
    public List<Row> rows() {
        LocalPlayer you = Arena.player();
        ArenaGhost g = Arena.ghost();
        // The first match wins: the hold, then a missing player or ghost, then the edge, then who
        // is nearer the middle.
        Row position = hold > 0 ? new Row("Ready...", 0xFFAAAAAA)
                : you == null || g == null ? new Row("", 0xFFFFFFFF)
                : out(you) > radius() - EDGE ? new Row("At the edge: work back to the middle", 0xFFFF5555)
                : out(you) < out(g) ? new Row("You hold the middle", 0xFF55FF55)
                : new Row("It holds the middle: circle round it", 0xFFFFFF55);
        // The sprint row's bar is the sprint share of landed hits, green from 70%; the edge row
        // goes green at half or more.
        return List.of(
                position,
                new Row(String.format(Locale.ROOT, "Bouts won %d · lost %d", won, lost),
                        won > lost ? 0xFF55FF55 : won < lost ? 0xFFFF5555 : 0xFFFFFFFF),
                new Row(String.format(Locale.ROOT, "Sprint KB %d/%d hits · resets %d · middle %d%%",
                        sprintHits, landed, resets, heldPct()),
                        landed == 0 ? 0 : (float) sprintHits / landed,
                        landed == 0 ? 0xFFFFFFFF : sprintHits >= landed * 0.7 ? 0xFF55FF55 : 0xFFFFFF55),
                new Row(String.format(Locale.ROOT, "Edge jump resets %d/%d", edgeResets, edgeHits),
                        edgeHits == 0 ? 0xFFFFFFFF : edgeResets * 2 >= edgeHits ? 0xFF55FF55 : 0xFFFFFF55));
    }

    @Override
    public String hint() {
        return "+" + WIN + " knock it off · " + LOSS + " fall off"
                + " · +" + SPRINT + " sprint KB, +" + RESET + " reset · +" + EDGE_RESET + " edge jump reset"
                + " · +1 holding the middle";
    }

    // ---- Summary ----

    @Override
    protected String summary() {
        // Average distance from the middle per both-on-ring tick, or 0 with no such ticks.
        double youAvg = bothTicks == 0 ? 0 : youOut / bothTicks;
        double ghostAvg = bothTicks == 0 ? 0 : ghostOut / bothTicks;
        return String.format(Locale.ROOT,
                "bouts %d-%d · sprint KB %d/%d (resets %d) · from the middle: you %.1f, ghost %.1f (held it %d%%)"
                    + " · edge jump resets %d/%d",
                won, lost, sprintHits, landed, resets, youAvg, ghostAvg, heldPct(), edgeResets, edgeHits);
    }

    @Override
    protected List<String> tips() {
        List<String> t = list();
        // With no bouts and no hits, only this opening tip is given.
        if (won + lost == 0 && landed == 0) {
            t.add("No bouts this round. Walk at it with sprint on and hit: every sprint hit pushes it toward the edge.");
            return t;
        }
        // Each tip has a minimum so it doesn't fire on a small sample, such as under 100 shared
        // ticks or under 4 landed hits.
        if (bothTicks >= 100 && heldPct() < 45)
            t.add("It held the middle " + (100 - heldPct()) + "% of the time. Circle to its middle side before you"
                    + " trade: hits push the way they come from, so you want the edge behind it, not you.");
        if (landed >= 4 && sprintHits < landed * 0.6)
            t.add("Only " + sprintHits + " of " + landed + " hits had sprint knockback. Let go of W for a moment"
                    + " after each hit and sprint back in: on a small ring that's what puts it off.");
        if (edgeHits >= 2 && edgeResets * 2 < edgeHits)
            t.add("At the edge you jump-reset " + edgeResets + " of its " + edgeHits + " hits. Jump the moment"
                    + " its hit lands: it takes most of the knockback out.");
        if (underCharged >= 3)
            t.add(underCharged + " hits were under-charged, and an under-charged hit barely moves it. Wait for the"
                    + " full swing.");
        // edgeTicks * 3 > bothTicks means more than a third of the shared ticks were at the edge.
        if (lost > won && bothTicks > 0 && edgeTicks * 3 > bothTicks)
            t.add("You spent a third of the round at the edge. Step back toward the middle after each exchange,"
                    + " not just forward into it.");
        if (won >= 3 && lost == 0)
            t.add("Clean. Try a harder ghost: it circles to your middle side, recovers sooner and jump-resets more.");
        return t;
    }
}
