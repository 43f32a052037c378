package zenlero.arena;

import java.util.List;
import java.util.Locale;

import zenlero.Fight;
import zenlero.ghost.GhostBrain;
import zenlero.ghost.GhostSettings;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Circle a ghost that aims true but can only turn so fast. Circle it faster
 * than it turns so its swings miss, and land your own hits.
 *
 * How fast you circle is judged by the bearing from the ghost to you slipping
 * round it, not by your yaw.
 */
public final class StrafeDrill extends Drill {

    /** Hits from more than this off its nose count as from its side. */
    static final float SIDE_DEG = 35f;

    /**
     * Points for a ghost miss, your hit, the side-hit extra, and a hit taken.
     */
    static final int MISS = 40, HIT = 60, SIDE = 30, TAKEN = -40;

    /** The ghost's turn cap in degrees a tick for each difficulty. */
    static float cap(GhostSettings.Difficulty d) {
        return switch (d) {
            case EASY -> 3f;
            case NORMAL -> 4.5f;
            case HARD -> 6f;
            case PRO -> 7.5f;
        };
    }

    /** Closer than this counts as close in. */
    static final double NEAR = 4.0;

    int misses, taken, yourHits, sideHits, underCharged;
    /** Ticks spent within {@link #NEAR} of the ghost, and those of them circling faster than it turns. */
    int closeTicks, fastTicks;
    /** Smoothed deg/tick the bearing to you slips round it; high = slipping past it. */
    private float circling;
    /**
     * NaN until the first tick, so that tick adds no slip.
     */
    private double lastBearing = Double.NaN;
    /** Its turn cap in deg/tick; filled in once the ghost exists. */
    private float turnCap;

    @Override public String name() { return "Strafe drill"; }
    @Override public String id() { return "strafe"; }
    @Override public Ghost ghost() { return Ghost.FIGHT; }
    @Override boolean startsClose() { return true; }

    @Override
    public String intro() {
        return "Strafe drill: the ghost aims true but can only turn so fast. Circle it faster than it turns so its swings miss, and land yours. Nobody loses health.";
    }

    @Override
    void start(Player you, ArenaGhost bot) {
        super.start(you, bot);
        // With no ghost the settings are left as they were.
        if (bot == null) return;
        // Sharp aim, but a capped turn rate the player can out-circle.
        turnCap = cap(bot.settings.difficulty);
        bot.settings.sharpAim = true;
        // These are set on the ghost's own settings; stop() puts them back to false and 0.
        bot.settings.turnCap = turnCap;
    }

    @Override
    void stop() {
        // Looked up again, not kept from start().
        ArenaGhost bot = Arena.ghost();
        if (bot != null) {
            bot.settings.sharpAim = false;
            bot.settings.turnCap = 0f;
        }
    }

    @Override
    protected void resetRound() {
        underCharged = 0;
        sideHits = 0;
        yourHits = 0;
        taken = 0;
        misses = 0;
        closeTicks = fastTicks = 0;
        circling = 0;
        lastBearing = Double.NaN;
    }

    /** Bearing to the player in degrees; consecutive values show you slipping round it. */
    private static double bearing(ArenaGhost bot, Player you) {
        return Math.toDegrees(Math.atan2(you.getZ() - bot.getZ(), you.getX() - bot.getX()));
    }

    /** Degrees off its nose: small = facing you, big = you're behind it. */
    private static float offAngle(ArenaGhost bot, Player you) {
        float toYou = (float) bearing(bot, you);
        // Less 90 puts the bearing in Minecraft yaw terms, as the ghost's rotation is. The result
        // runs 0 to 180.
        return Math.abs(Mth.wrapDegrees(toYou - 90f - bot.getYRot()));
    }

    @Override
    protected void perTick(Player you, ArenaGhost bot) {
        // Measure how fast you're slipping round it by the change in bearing to you, smoothed.
        double bearing = bearing(bot, you);
        if (!Double.isNaN(lastBearing)) {
            // Wrapped so crossing ±180 counts as a small step: 179 to -179 is 2, not 358. Either
            // direction counts.
            float slip = Math.abs(Mth.wrapDegrees((float) (bearing - lastBearing)));
            // Smoothing at 0.3 a tick: from 0, a steady slip of 10 reads 3, then 5.1, then 6.6.
            circling += (slip - circling) * 0.3f;
        }
        lastBearing = bearing;
        // Count the ticks close in, and those circling faster than its turn.
        if (bot.distanceTo(you) < NEAR) {
            closeTicks++;
            if (circling > turnCap) fastTicks++;
        }
    }

    @Override
    void ghostSwung(ArenaGhost attacker, GhostBrain.Swing swing, boolean sprinting, boolean hitYou, boolean axe) {
        // Only the arena ghost's misses score; its hits arrive through onHurt().
        if (attacker != Arena.ghost() || hitYou) return;
        misses++;
        verdict("It missed: out-turned", 0xFF55FF55, MISS);
    }

    @Override
    void onHurt() {
        taken++;
        verdict("It hit you", 0xFFFF5555, TAKEN);
    }

    @Override
    void onHit(Fight.Swing swing, boolean landed) {
        super.onHit(swing, landed);
        if (swing == null) return;
        if (landed) {
            // A swing charged to 0.9 or less scores nothing and isn't counted as a hit.
            if (swing.charge() <= 0.9f) {
                underCharged++;
                verdict("Under-charged", 0xFFFFFF55, 0);
                return;
            }
            yourHits++;
            ArenaGhost bot = Arena.ghost();
            LocalPlayer you = Arena.player();
            // Hits from more than SIDE_DEG off its nose pay a bonus.
            boolean side = bot != null && you != null && offAngle(bot, you) > SIDE_DEG;
            if (side) sideHits++;
            verdict(side ? "Hit from its blind side" : "Hit", 0xFF55FF55, side ? HIT + SIDE : HIT);
        }
    }

    @Override
    public List<Row> rows() {
        ArenaGhost bot = Arena.ghost();
        LocalPlayer you = Arena.player();
        // Smoothed deg/tick of getting round it while close, against its turn cap:
        // above it = you slip past its swings.
        Row slip;
        if (bot == null || you == null || bot.distanceTo(you) >= NEAR) {
            slip = new Row("Get close and circle it", 0xFFAAAAAA);
        } else {
            slip = new Row(String.format(java.util.Locale.ROOT, "Circling %.1f°/tick · it turns %.1f", circling, turnCap),
                    circling > turnCap ? 0xFF55FF55 : 0xFFFFFF55);
        }
        return List.of(
                slip,
                new Row(String.format(Locale.ROOT, "It missed %d · hit you %d", misses, taken), misses > taken ? 0xFF55FF55 : 0xFFFFFFFF),
                new Row(String.format(Locale.ROOT, "Your hits %d · from its side %d", yourHits, sideHits), 0xFFFFFFFF));
    }

    @Override
    public String hint() {
        return "+" + MISS + " it misses · +" + HIT + " your hit, +" + SIDE + " from its side · " + TAKEN + " it hits you";
    }

    @Override
    protected String summary() {
        return String.format(Locale.ROOT, "it missed %d · hit you %d · your hits %d (%d from its side) · out-turned it %d%% of the time close in",
                misses, taken, yourHits, sideHits, pct(fastTicks, closeTicks));
    }

    @Override
    protected List<String> tips() {
        List<String> out = list();
        int fastPct = pct(fastTicks, closeTicks);
        // 100 ticks is 5 s at 20 ticks a second. Below that the other tips are skipped.
        if (closeTicks < 100) {
            out.add("You spent little time close to it. Get within " + (int) NEAR + " blocks and circle: its swings can only miss when it's swinging.");
            return out;
        }
        if (misses == 0 && taken >= 3) {
            out.add(String.format(java.util.Locale.ROOT,
                    "It never missed. Its turn is capped at %.1f\u00b0 a tick: hold A or D and keep moving round it, turning your view to stay on it.", turnCap));
        }
        if (fastPct < 33) {
            out.add("You out-turned it only " + fastPct + "% of the time close in. Circle close: at "
                    + "2 blocks the same speed is nearly twice the angle a tick as at 3.");
        }
        // Integer division: 4 or 5 hits need 1 from the side, 6 need 2.
        if (yourHits >= 4 && sideHits < yourHits / 3) {
            out.add("Few hits from its blind side. Hit as you pass out of its view, right after a swing of its goes by.");
        }
        if (taken > yourHits) {
            out.add("It hit you more than you hit it. Change direction as it catches up: it has to turn back the whole way.");
        }
        if (misses >= 8 && taken <= 2) {
            out.add("Try a harder ghost: it turns faster.");
        }
        return out;
    }
}
