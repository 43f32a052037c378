package zenlero.arena;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import zenlero.compat.Mc;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.MathHelper;
import net.minecraft.util.Vec3;

/**
 * The ghost's decision-making: it sees the target through simulated lag,
 * aims, clicks, strafes, W-taps, blocks, jump-resets, escapes combos and
 * times crit-jumps according to its settings.
 */
final class GhostBrain {

    final GhostSettings settings;
    private final Random random;

    /** Recent target boxes, oldest first, capped at 100 entries. */
    private final List<AxisAlignedBB> history = new ArrayList<>();
    private AxisAlignedBB seen;
    private Vec3 prevSeen;
    /**
     * Starts far out of reach so clicks never engages before the first see.
     */
    private double seenDist = 99.0;
    private double closing;

    private float wobbleYaw, wobblePitch;
    private double clickMs;
    private double interval;
    private int lockout;

    private int strafeDir, strafeTicks;
    private int wtapTicks, stapTicks, blockTicks, escapeTicks, escapeDir;
    /**
     * Start at 100 so a fresh brain acts as if nothing happened recently; see caps them at 1000.
     */
    private int landedTicks = 100, hurtTicks = 100, hitsInRow;
    private boolean engaged;
    private double earlyBy;
    private int lateBy;
    private boolean critPlan, jumpNow;

    /** Relative standard deviation of the click interval. */
    private static final double JITTER = 0.25;

    int whiffs;
    int lockedTicks;

    GhostBrain(GhostSettings settings, Random random) {
        this.settings = settings;
        this.random = random;
        this.interval = nextInterval();
    }

    void forget() {
        history.clear();
        seen = null;
        prevSeen = null;
        engaged = false;
        clickMs = 0.0;
        escapeTicks = blockTicks = stapTicks = wtapTicks = 0;
        jumpNow = false;
    }

    double seenReach() {
        return seenDist;
    }

    boolean blocking() {
        return blockTicks > 0;
    }

    int lockout() {
        return lockout;
    }

    private GhostSettings.Difficulty tier() {
        return settings.difficulty;
    }

    private double swingFrom() {
        return settings.reach * tier().reachUse;
    }

    /**
     * The target box as it was {@code ago} ticks back, interpolated between
     * the recorded positions.
     */
    AxisAlignedBB boxAgo(double ago) {
        int n = history.size();
        if (n == 0) {
            return seen;
        }
        // ago is in ticks and counts back from the newest entry. With 10 entries and ago 2.5, f is
        // 6.5, so the result lies halfway between entries 6 and 7. An ago beyond the history
        // clamps to the oldest box.
        double f = Math.max(0, (n - 1) - ago);
        int i = (int) Math.floor(f);
        // At the newest entry j equals i and the delta is zero.
        int j = Math.min(n - 1, i + 1);
        AxisAlignedBB older = history.get(i);
        Vec3 delta = Mc.center(history.get(j)).func_178788_d(Mc.center(older));
        double t = f - i;
        return Mc.move(older, delta.field_72450_a * t, delta.field_72448_b * t, delta.field_72449_c * t);
    }

    /** Records the target box and blends the seen box toward its lag-delayed position. */
    void see(EntityPlayer player, AxisAlignedBB box) {
        history.add(box);
        if (history.size() > 100) {
            history.remove(0);
        }
        // Delay in ticks is (own ping + half the target's ping) / 50. For example, 100 ms and 60
        // ms give 2.6 ticks.
        AxisAlignedBB shown = boxAgo((settings.pingMs + settings.targetPingMs / 2.0) / 50.0);
        if (this.seen == null) {
            this.seen = shown;
        } else {
            Vec3 from = Mc.center(this.seen);
            Vec3 to = Mc.center(shown);
            // Each tick the seen center moves 1/interpTicks of the way to the delayed one; a third
            // with 3. Zero or less snaps straight to it.
            double k = 1.0 / Math.max(1, settings.interpTicks);
            Vec3 moved = from.func_72441_c(
                    (to.field_72450_a - from.field_72450_a) * k,
                    (to.field_72448_b - from.field_72448_b) * k,
                    (to.field_72449_c - from.field_72449_c) * k);
            // Keeps the delayed box's size but shifts it so its center lands on the blended point.
            this.seen = Mc.move(shown, moved.field_72450_a - to.field_72450_a,
                    moved.field_72448_b - to.field_72448_b,
                    moved.field_72449_c - to.field_72449_c);
        }
        double previous = seenDist;
        seenDist = Mc.nearest(this.seen, Mc.eye(player));
        // Running average of the per-tick drop in distance, half weight on the newest tick.
        closing += ((previous - seenDist) - closing) * 0.5;
        if (landedTicks < 1000) { landedTicks++; }
        if (hurtTicks < 1000) { hurtTicks++; }
        // 30 ticks without a hit ends the streak that can trigger an escape.
        if (hurtTicks > 30) {
            hitsInRow = 0;   // not in a trade anymore
        }
    }

    /** Turns toward the seen box with limited speed and a little jitter. */
    void aim(EntityPlayer player) {
        if (seen == null) {
            return;
        }

        // Lead the aim point when the seen box moves toward the player.
        Vec3 eye = Mc.eye(player);
        Vec3 seenC = Mc.center(this.seen);
        Vec3 toPlayer = new Vec3(eye.field_72450_a - seenC.field_72450_a, 0,
                eye.field_72449_c - seenC.field_72449_c);
        double vAlong = 0;
        if (prevSeen != null && !(toPlayer.func_72433_c() < 0.001)) {
            // Horizontal speed of the seen center toward the eye, in blocks per tick.
            vAlong = seenC.func_178788_d(prevSeen).func_72430_b(toPlayer.func_72432_b());
        }
        prevSeen = seenC;

        AxisAlignedBB aimed = this.seen;
        // Implausibly fast approach: predict nothing.
        if (vAlong > 0.6) {
            vAlong = 0;
        }
        if (vAlong > 0.03) {
            // Ticks the seen box trails: blending lag (interpTicks - 1) plus the ping delay. For
            // example, 3 ticks and 100 ms give 4 ticks. At 0.2 blocks/tick on NORMAL that leads by
            // 0.6 blocks.
            double predTicks = Math.max(1, settings.interpTicks) - 1
                    + (settings.pingMs + settings.targetPingMs / 2.0) / 50.0;
            Vec3 dir = toPlayer.func_72432_b();
            // The lead never brings the aim point closer than 0.8 blocks to the player.
            double shift = Math.min(vAlong * predTicks * anticipation(), Math.max(0.0, seenDist - 0.8));
            aimed = Mc.move(this.seen, dir.field_72450_a * shift, 0.0, dir.field_72449_c * shift);
        }
        Vec3 target = Mc.center(aimed);
        // Aims at eye height, kept 0.1 inside the box's bottom and top.
        double y = MathHelper.func_151237_a(eye.field_72448_b, aimed.field_72338_b + 0.1,
                aimed.field_72337_e - 0.1);
        double dx = target.field_72450_a - eye.field_72450_a;
        double dy = y - eye.field_72448_b;
        double dz = target.field_72449_c - eye.field_72449_c;
        // Minus 90 because a yaw of 0 faces +z while atan2 measures from +x.
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));

        // Smoothed random aim error; none with sharp aim.
        double predErr = settings.sharpAim ? 0.0 : tier().aimError;
        // Low-pass filtered noise: each tick the error moves a quarter of the way toward a fresh
        // Gaussian sample. Yaw gets twice the pitch spread.
        wobbleYaw += (float) ((random.nextGaussian() * predErr * 2.0 - wobbleYaw) * 0.25);
        wobblePitch += (float) ((random.nextGaussian() * predErr - wobblePitch) * 0.25);
        float step = tier().turnSpeed;
        // An explicit turn cap can only slow the difficulty's turn speed.
        if (settings.turnCap > 0.0F) {
            step = Math.min(step, settings.turnCap);
        }

        player.field_70177_z = approach(player.field_70177_z, yaw + wobbleYaw, step);
        player.field_70125_A = MathHelper.func_76131_a(approach(player.field_70125_A, pitch + wobblePitch, step), -90, 90);
        player.field_70759_as = player.field_70177_z;
    }

    private static float approach(float from, float to, float step) {
        // The angle change per tick is clamped to ±step degrees.
        return from + MathHelper.func_76131_a(MathHelper.func_76142_g(to - from), -step, step);
    }

    /** Fraction of the predicted approach the aim point leads by, per difficulty. */
    private double anticipation() {
        switch (tier()) {
            case EASY: return 0.5;
            case NORMAL: return 0.75;
            case HARD: return 0.9;
            default: return 1.0;
        }
    }

    /** Clicks for this tick: drains lockouts, then advances the interval accumulator by jittered click intervals. */
    int clicks(EntityPlayer player, boolean armOccupied) {
        if (lockout > 0) {
            lockout--;
            lockedTicks++;
            clickMs = 0.0;
            return 0;
        }
        double d = seenDist;
        // Hysteresis: engaging starts within swingFrom + earlyBy and ends 0.6 blocks beyond that.
        // lateBy then delays engaging by that many in-range ticks.
        if (!engaged && d <= swingFrom() + earlyBy) {
            if (lateBy > 0) { lateBy--; } else { engaged = true; }
        }
        if (engaged && d > swingFrom() + earlyBy + 0.6) {
            engaged = false;
            // Each new engagement gets fresh timing errors.
            planTiming();
        }
        if (!engaged || player.func_71039_bw() || armOccupied) {
            // While holding off, at most one interval of click time is kept, so a burst cannot
            // build up.
            clickMs = Math.min(clickMs, interval);
            return 0;
        }
        clickMs += 50.0;
        int swings = 0;
        // 50 ms per tick. At 10 CPS that is roughly one swing every other tick. At most 4 swings
        // per tick.
        while (clickMs >= interval && swings < 4) {
            clickMs -= interval;
            interval = nextInterval();
            swings++;
        }
        return swings;
    }

    private double nextInterval() {
        double cps = Math.max(1, settings.cps());
        // The jitter factor is clamped to 0.5–1.6, so at 10 CPS an interval lies between 50 and
        // 160 ms. A CPS below 1 counts as 1.
        return (1000.0 / cps) * MathHelper.func_151237_a(1.0 + random.nextGaussian() * JITTER, 0.5, 1.6);
    }

    /** On easy and normal, the next engagement may start swinging too early or a few ticks late. */
    private void planTiming() {
        earlyBy = 0;
        lateBy = 0;
        if (!settings.relentless && (tier() == GhostSettings.Difficulty.EASY
                || tier() == GhostSettings.Difficulty.NORMAL)) {
            boolean easy = tier() == GhostSettings.Difficulty.EASY;
            double roll = random.nextDouble();
            // EASY: 30% start 0.4–0.9 blocks early, 30% start 2–6 ticks late. NORMAL: 20% start
            // 0.3–0.6 early, 20% start 1–4 late.
            double missPer = easy ? 0.30 : 0.2;
            if (roll < missPer) {
                earlyBy = easy ? 0.4 + random.nextDouble() * 0.5 : 0.3 + random.nextDouble() * 0.3;
            } else if (roll < 2 * missPer) {
                lateBy = easy ? 2 + random.nextInt(5) : 1 + random.nextInt(4);
            }
        }
    }

    /** Whether the look ray within reach hits the slightly grown seen box. */
    boolean onTarget(EntityPlayer player) {
        if (seen == null) {
            return false;
        }
        Vec3 eye = Mc.eye(player);
        Vec3 view = Mc.look(player);
        Vec3 to = eye.func_72441_c(view.field_72450_a * settings.reach, view.field_72448_b * settings.reach,
                view.field_72449_c * settings.reach);
        return !Double.isNaN(Mc.rayHit(Mc.grow(seen, 0.1), eye, to));
    }

    /** A swing missed: locks clicking out unless the look ray reaches the floor plane within 4.5 blocks. */
    void whiffed(EntityPlayer player) {
        whiffs++;
        // distance along the look ray down to the plane at y = 65
        double sin = Math.sin(Math.toRadians(player.field_70125_A));
        double toGround = Mc.eye(player).field_72448_b - 65.0;
        // Positive pitch looks down; toGround / sin is the length of the look ray to the plane at
        // y = 65.
        boolean nearTheFloor = sin > 0.01 && toGround / sin <= 4.5;
        if (!nearTheFloor) {
            // 10 ticks without clicking.
            lockout = 10;
            clickMs = 0.0;
        }
    }

    /** Records a landed swing; on a connect, picks the follow-up move. */
    void landed(boolean connect) {
        landedTicks = 0;
        hitsInRow = 0;
        if (!connect) {
            return;
        }
        GhostSettings.Difficulty t = tier();
        if (settings.relentless) {
            wtapTicks = 1;   // W-tap on every connect
            return;
        }
        double r = random.nextDouble();
        // The bands add up in order. Outside 2.6 blocks the S-tap band falls through to the W-tap
        // test with the same roll. On HARD and PRO the bands cover every roll, so every connect
        // gets a follow-up.
        if (r < t.blockHit) {
            blockTicks = 1 + random.nextInt(3);
        } else if (r < t.blockHit + t.stap && seenDist < 2.6) {
            stapTicks = 1 + random.nextInt(2);
        } else if (r < t.blockHit + t.stap + t.wtap) {
            wtapTicks = 1 + random.nextInt(2);
        }
    }

    /** Records a hit taken: may plan a jump-reset, and after two in a row may start an escape run. */
    void hurt(EntityPlayer player) {
        hurtTicks = 0;
        hitsInRow++;
        GhostSettings.Difficulty t = tier();
        if (!settings.noJumpReset && !settings.relentless && player.field_70122_E
                && random.nextDouble() < t.jumpReset) {
            jumpNow = resetOnTime();
        }
        // Only one escape runs at a time; it lasts 10–21 ticks.
        if (!settings.relentless && hitsInRow >= 2 && escapeTicks == 0
                && random.nextDouble() < t.escape) {
            escapeTicks = 10 + random.nextInt(12);
            escapeDir = random.nextBoolean() ? 1 : -1;
            if (random.nextDouble() < t.blockHit) {
                blockTicks = 2 + random.nextInt(3);
            }
        }
    }

    /** Whether a planned jump-reset is timed right, more likely on higher difficulties. */
    private boolean resetOnTime() {
        GhostSettings.Difficulty t = tier();
        double onTime = (t == GhostSettings.Difficulty.PRO) ? 0.75
                : (t == GhostSettings.Difficulty.HARD) ? 0.6 : 0.4;
        return random.nextDouble() < onTime;
    }

    /** Movement inputs for this tick: walk, W-tap, S-tap, strafe, crit-jump, block, escape. */
    void move(Ghost ghost, boolean armed) {
        // The later steps override the earlier ones: an escape forces forward over W-tap, S-tap
        // and personal space.
        double swingFrom = swingFrom();
        float forward = 1.0F;
        float strafe = 0.0F;
        boolean jump = false;
        if (!settings.relentless && seenDist < 0.9) {
            forward = 0.0F;   // personal space
        }
        if (wtapTicks > 0) {
            wtapTicks--;
            forward = 0.0F;
        }
        if (stapTicks > 0) {
            stapTicks--;
            forward = -1.0F;
        }
        if (--strafeTicks <= 0) {
            // The strafe direction is re-rolled every 10–39 ticks, and is zero with probability 1
            // - strafe.
            strafeTicks = 10 + random.nextInt(30);
            strafeDir = random.nextDouble() < tier().strafe ? (random.nextBoolean() ? 1 : -1) : 0;
        }
        if (seenDist < 5.0 && !settings.relentless) {
            strafe = strafeDir;
        }
        if (escapeTicks > 0) {
            escapeTicks--;
            strafe = escapeDir;
            forward = 1.0F;
        }
        if (armed && !settings.relentless && ghost.field_70122_E
                && !critPlan && seenDist > swingFrom + 0.4 && seenDist < swingFrom + 2.5
                && landedTicks > 6) {
            // Rolled every tick inside the window, so the chance per approach is well above
            // critJump * 0.08.
            critPlan = random.nextDouble() < tier().critJump * 0.08;   // planned while approaching
        }
        // Jumps once the target is between 0.2 inside and 1.3 beyond swingFrom.
        if (critPlan && ghost.field_70122_E && seenDist < swingFrom + 1.3 && seenDist > swingFrom - 0.2) {
            jump = true;
            critPlan = false;
        }
        if (seenDist > swingFrom + 3.0) {
            critPlan = false;   // too far away: abandon the plan
        }
        if (jumpNow) {
            jump = true;
            jumpNow = false;
        }
        if (ghost.field_70123_F && ghost.field_70122_E && forward > 0.0F) {
            jump = true;   // stuck against a wall: hop
        }
        boolean block = blockTicks > 0 && armed;
        // Block time drains even when unarmed.
        if (blockTicks > 0) {
            blockTicks--;
        }
        ghost.useSword(block);
        boolean eating = ghost.func_71039_bw();
        // Eating cuts movement to 20%, which also keeps sprint off.
        float strafeOut = eating ? strafe * 0.2F : strafe;
        float forwardOut = eating ? forward * 0.2F : forward;

        ghost.func_70031_b(forwardOut >= 0.8F && !eating && !ghost.field_70123_F);
        ghost.field_70702_br = strafeOut;
        ghost.field_70701_bs = forwardOut;
        ghost.func_70637_d(jump);
    }

    /** Moves without the sword in hand. */
    void chase(Ghost ghost) {
        move(ghost, false);
    }

    /** Stands the ghost still and shuts down every input. */
    static void stand(Ghost ghost) {
        ghost.field_70702_br = 0;
        ghost.field_70701_bs = 0;
        ghost.func_70031_b(false);
        ghost.func_70637_d(false);
        ghost.useSword(false);
    }
}
