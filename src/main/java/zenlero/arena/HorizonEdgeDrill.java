package zenlero.arena;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import zenlero.Fight;
import zenlero.Reach;
import zenlero.ghost.GhostSettings;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A bot appears just inside your reach, somewhere around you, and you turn to
 * it and hit the yellow mark on the edge of its hitbox nearest you. Each hit
 * scores by how far it landed from that edge and how long it took.
 */
public final class HorizonEdgeDrill extends Drill {
    /** The least turn, in degrees, from where you face to where the bot stands. */
    private static final double MIN_TURN = 60;
    /** How far past the hitbox's half width the bot's centre has to sit on both axes. */
    private static final double EDGE_CLEAR = 0.1;
    /** How near the edge counts as on it. */
    private static final double ON_EDGE = 0.03;

    /** How near the edge counts as close. */
    private static final double NEAR_EDGE = 0.1;
    /** Only turn the camera to guide you once the bot is at least this far behind. */
    private static final int SHOW_TURN_PAST = 35;

    /** What each stray click costs. */
    private static final int LOST_POINTS = 25;

    /** How big the edge mark is drawn. */
    private static final double MARK = 0.12;
    /** The mark is drawn this far in front of the edge. */
    private static final double MARK_OUT = 0.03;

    private ArenaGhost bot;

    /** Where the bot stands, or null before it has been placed. */
    private Vec3 spot;
    /** The bot has just been placed somewhere new, and moves there in one step. */
    private boolean moved;

    /** The crosshair is on the hitbox now. */
    private boolean onBox;
    /** A click now would land. */
    private boolean canLand;

    /** Ticks since the bot was placed. */
    private int up;
    /** Bots that got away this round. */
    private int slow;
    /** Hits this round that landed on the edge. */
    private int onEdge;

    /**
     * Crosshair distance from the hitbox's nearest point, kept from the last tick the crosshair
     * was on the box. It is only read while onBox is true.
     */
    private double offNow;
    private double aimSum;
    private double secondsSum;

    @Override
    public String name() {
        return "Horizon 360 edge";
    }

    @Override
    public String id() {
        return "horizon";
    }

    @Override
    String key() {
        return super.key() + " edge";
    }

    @Override
    public Ghost ghost() {
        return Ghost.PATH;
    }

    @Override
    boolean locksYou() {
        return true;
    }

    @Override
    boolean forgivesMisses() {
        return true;
    }

    @Override
    public String intro() {
        return "Horizon 360 edge: a bot stands somewhere around you, just inside "
                + "your reach. You can't move. Turn to it and hit the yellow mark, "
                + "the edge of its hitbox nearest you, where the horizon ring is "
                + "green.";
    }

    /** How far inside your reach the bot stands, by difficulty. */
    private static double spare(GhostSettings.Difficulty difficulty) {
        return switch (difficulty) {
            case EASY -> EDGE_CLEAR;
            case NORMAL -> 0.08;
            case HARD -> 0.06;
            case PRO -> 0.05;
        };
    }

    /** How many ticks the bot waits before giving up on you, by difficulty. */
    private static int waitTicks(GhostSettings.Difficulty difficulty) {
        // At 20 ticks a second, EASY waits 80 ticks (4 s) and PRO waits 40 ticks (2 s).
        return switch (difficulty) {
            case EASY -> 80;
            case NORMAL -> 60;
            case HARD -> 50;
            case PRO -> 40;
        };
    }

    @Override
    void start(Player player, ArenaGhost bot) {
        super.start(player, bot);
        this.bot = bot;
        next(player, bot);
    }

    @Override
    protected void resetRound() {
        onEdge = slow = 0;
        secondsSum = aimSum = 0;
    }

    /**
     * Places the bot at a random turn of 60 to 180 degrees either way, at the
     * distance where the nearest point of its hitbox is just inside your reach,
     * and never square in front of one of its faces.
     */
    private void next(Player player, ArenaGhost ghost) {
        // The target distance is pulled in by the difficulty's spare. With an outer reach of 3.0
        // on NORMAL, the nearest point sits about 2.92 away.
        final double reach = Reach.of(player).outer() - spare(ghost.settings.difficulty);
        final double half = ghost.getBbWidth() / 2;

        double dx;
        double dz;
        double distance;
        // Retries until the centre sits more than half width plus EDGE_CLEAR off you on both axes.
        // Then the box's nearest point is a vertical edge, not the middle of a face. With a half
        // width of 0.3, both offsets must exceed 0.4.
        do {
            // A turn of 60 up to 180 degrees, added to or taken from the current yaw.
            final double turn = MIN_TURN + random.nextDouble() * (180 - MIN_TURN);
            final double from = Math.toRadians(player.getYRot()
                    + (random.nextBoolean() ? turn : -turn));
            // The facing vector for a yaw is (-sin, cos), so the bot lands in that direction from
            // you.
            dx = -Math.sin(from);
            dz = Math.cos(from);

            distance = distanceFor(dx, dz, half, reach);
        } while (Math.min(Math.abs(dx), Math.abs(dz)) * distance < half + EDGE_CLEAR);

        spot = new Vec3(
                player.getX() + dx * distance,
                Arena.FLOOR_Y,
                player.getZ() + dz * distance);
        moved = true;
        up = 0;

        // Played at the bot's new spot, so you can hear which way to turn.
        player.level().playLocalSound(spot.x, spot.y + 1, spot.z,
                SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.5F, 1.4F, false);
    }

    /** The distance along a facing at which the hitbox's nearest point is reach away, found by bisection. */
    private static double distanceFor(double dx, double dz, double half, double reach) {
        // The nearest-point gap only grows with distance, so bisection finds the crossing. If
        // reach is not met by 8, the result is 8.
        double lo = 0;
        double hi = 8;
        // Thirty halvings of 8 leave the bracket under 1e-8 wide.
        for (int i = 0; i < 30; i++) {
            final double mid = (lo + hi) / 2;
            final double gapX = Math.max(0, Math.abs(dx * mid) - half);
            final double gapZ = Math.max(0, Math.abs(dz * mid) - half);
            if (gapX * gapX + gapZ * gapZ < reach * reach) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        // hi only moves to distances whose gap is at least reach, so the nearest point does not
        // fall short of reach.
        return hi;
    }

    @Override
    protected void perTick(Player player, ArenaGhost ghost) {
        // The bot moves on if you take too long.
        if (++up >= waitTicks(ghost.settings.difficulty)) {
            slow++;
            verdict("Too slow: it got away", 0xFFFF5555, -LOST_POINTS);
            next(player, ghost);
        }

        // Where the crosshair ray meets the hitbox, and how far that is from its nearest point.
        final Vec3 eye = player.getEyePosition();
        final AABB box = ghost.getBoundingBox();
        // A 6-block ray along the view. clip gives the point where it enters the box.
        final Optional<Vec3> hit = box.clip(eye, eye.add(player.getViewVector(1).scale(6)));

        onBox = hit.isPresent();
        if (onBox) {
            // Entry distance minus nearest-point distance. It is zero when aiming straight at the
            // nearest point and floored at zero.
            offNow = Math.max(0, eye.distanceTo(hit.get()) - Math.sqrt(box.distanceToSqr(eye)));
            // Whether a click at that point would land under the reach rules.
            canLand = Reach.of(player).hits(eye, hit.get(), box);
        }
    }

    @Override
    void moveGhost(Player player, ArenaGhost ghost) {
        // With no physics, gravity or input, the bot stays exactly on its spot.
        ghost.noPhysics = true;
        ghost.setNoGravity(true);
        ghost.setDeltaMovement(Vec3.ZERO);
        ghost.xxa = 0;
        ghost.zza = 0;
        ghost.setSprinting(false);

        if (spot == null) {
            return;
        }

        // It always faces you.
        final float yaw = (float) Math.toDegrees(Math.atan2(player.getZ() - spot.z, player.getX() - spot.x)) - 90;
        // atan2 of the offset to you, less 90, is a Minecraft yaw facing you. Head and body are
        // set to match.
        ghost.setYRot(yaw);
        ghost.setYHeadRot(yaw);
        ghost.yBodyRot = yaw;
    }

    @Override
    void placeGhost(ArenaGhost ghost) {
        if (spot == null) {
            return;
        }

        ghost.setPos(spot);
        if (moved) {
            // Jump straight to the new spot instead of sliding there.
            ghost.setOldPosAndRot();
            moved = false;
        }
    }

    @Override
    void onHit(Fight.Swing swing, boolean hit) {
        super.onHit(swing, hit);

        final LocalPlayer player = Arena.player();
        // The base class has already counted the swing before these returns.
        if (swing == null || player == null || bot == null) {
            return;
        }

        // Ticks to seconds at 20 ticks a second, so 30 ticks is 1.5 s.
        final double seconds = up * 0.05;
        final double aim = swing.aimLoss();
        aimSum += aim;
        secondsSum += seconds;
        if (aim < ON_EDGE) {
            onEdge++;
        }

        // Points fall with the distance from the edge and with the time taken.
        final int worth = Math.max(10, (int) Math.round(100 - aim * 400 - seconds * 15));
        verdict(String.format(Locale.ROOT, "%.2f off the edge, %.1f s", aim, seconds),
                aim < ON_EDGE ? 0xFF55FF55 : aim < NEAR_EDGE ? 0xFFFFFF55 : 0xFFFF5555,
                worth);

        // Every scored swing moves the bot, which also restarts the wait timer.
        next(player, bot);
    }

    @Override
    void overlay() {
        // A yellow cross at the point of the hitbox nearest your eyes.
        final Player player = Arena.player();
        if (player == null || bot == null) {
            return;
        }

        final Vec3 eye = player.getEyePosition();
        final AABB box = bot.getBoundingBox();
        final Vec3 closest = new Vec3(
                Mth.clamp(eye.x, box.minX, box.maxX),
                Mth.clamp(eye.y, box.minY, box.maxY),
                Mth.clamp(eye.z, box.minZ, box.maxZ));

        // Pushed out toward you horizontally, with one bar upright and one sideways.
        final Vec3 away = new Vec3(eye.x - closest.x, 0, eye.z - closest.z).normalize();
        // Placement keeps the eye outside the box on both horizontal axes, so away has length
        // while the bot is on its spot.
        final Vec3 mark = closest.add(away.scale(MARK_OUT));
        // Horizontal and perpendicular to away, for the sideways bar.
        final Vec3 along = new Vec3(-away.z, 0, away.x).scale(MARK);
        final Vec3 up = new Vec3(0, MARK, 0);

        Gizmos.line(mark.subtract(up), mark.add(up), 0xFFFFFF55, 3);
        Gizmos.line(mark.subtract(along), mark.add(along), 0xFFFFFF55, 3);
    }

    @Override
    public int turnBy() {
        final Player player = Arena.player();
        if (player == null || spot == null) {
            return 0;
        }

        // The same yaw formula as moveGhost, pointed from you to the bot, then wrapped to
        // -180..180.
        final float want = (float) Math.toDegrees(Math.atan2(spot.z - player.getZ(), spot.x - player.getX())) - 90;
        final int turn = Math.round(Mth.wrapDegrees(want - player.getYRot()));
        // Turns of 35 degrees or less report 0, so the camera is not steered.
        return Math.abs(turn) > SHOW_TURN_PAST ? turn : 0;
    }

    @Override
    public int score() {
        // Each missed click costs 25, and the score never goes below 0. For example, 300 points
        // with 6 hits from 10 clicks scores 200.
        return Math.max(0, points - (clicks - hits) * LOST_POINTS);
    }

    @Override
    public List<Row> rows() {
        // offNow and canLand may be stale, so they only count when onBox is true.
        final int setUp = onBox && canLand ? 1 : 0;
        final String read = !onBox
                ? "not on it"
                : !canLand
                        ? "out of reach"
                        : String.format(Locale.ROOT, "%.2f off the edge", offNow);
        final int col = setUp != 0
                ? (offNow < ON_EDGE ? 0xFF55FF55 : offNow < NEAR_EDGE ? 0xFFFFFF55 : 0xFFFF5555)
                : 0xFFFF5555;

        // The bar empties at 0.25 off the edge.
        return List.of(
                new Row("Crosshair: " + read, setUp != 0 ? (float) Math.max(0, 1 - offNow * 4) : 0, col),
                new Row(String.format(Locale.ROOT, "Hits %d/%d · %d on the edge · %d got away",
                        hits, clicks, onEdge, slow), -1));
    }

    @Override
    public String hint() {
        return "Hit the yellow mark · nearer and quicker = more points";
    }

    @Override
    protected String summary() {
        final int h = hits;
        return String.format(Locale.ROOT, "hits %d/%d · %d on the edge · %d got away · %.2f off the edge per hit · %.1f s a hit",
                h, clicks, onEdge, slow,
                h == 0 ? 0 : aimSum / h,
                h == 0 ? 0 : secondsSum / h);
    }

    @Override
    protected List<String> tips() {
        final List<String> tips = list();
        final int h = hits;

        if (h == 0) {
            tips.add("No hits this round. Turn the way the arrows by your "
                    + "crosshair point, then click on the yellow mark.");
            return tips;
        }

        final double aim = aimSum / h;
        final double seconds = secondsSum / h;

        if (aim >= NEAR_EDGE) {
            tips.add(String.format(Locale.ROOT, "Your hits landed %.2f off the edge. "
                    + "Reach runs to where your aim meets the hitbox, so put the "
                    + "crosshair right on the yellow mark.", aim));
        }

        if (clicks - h >= 4) {
            tips.add((clicks - h) + " clicks missed. Only the green part of the "
                    + "ring is in reach: a click on the red part hits nothing.");
        }

        if (slow >= 3) {
            tips.add(slow + " bots got away. Turn first, then settle on the mark "
                    + "at the end of the turn.");
        }

        // A harder level is only suggested below PRO, and only with 8 or more hits averaging under
        // 0.03 off and under a second.
        if (aim < ON_EDGE && seconds < 1 && h >= 8 && bot != null
                && bot.settings.difficulty != GhostSettings.Difficulty.PRO) {
            tips.add("Sharp edges. Try a harder difficulty: the edge is nearer "
                    + "your limit, and the bots wait less.");
        }

        return tips;
    }
}
