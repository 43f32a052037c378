package zenlero.arena;

import java.util.List;

import zenlero.Dev;
import zenlero.Fight;
import zenlero.Reach;
import zenlero.ghost.GhostSettings;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.slf4j.LoggerFactory;

/**
 * The 360 drill. In arrows style the bot stands in front of you and the HUD
 * arrows say which way to spin: turn a full 360 that way and click as you come
 * round to it. In freestyle there are no arrows, and any full 360, either way,
 * scores: the quicker the turn, the more points, with a streak for 360s
 * chained close together and a bonus for clicking the bot right after one.
 */
public final class SpinDrill extends Drill {

    /** The drill's styles, first one the default. */
    public static final List<String> STYLES = List.of("arrows", "freestyle");

    /**
     * Any style other than "freestyle" reads as Arrows; a null style throws.
     */
    public static String styleName(String style) {
        return style.equals("freestyle") ? "Freestyle" : "Arrows";
    }

    /**
     * A hit counts as a full 360 from 340° on, so a spin may stop up to 20° short of the bot;
     * turnBy() hides the arrows at the same 20°.
     */
    private static final double FULL = 340;
    /** More than this against the spin counts as the wrong way. */
    private static final double WRONG_WAY = 60;
    /** A turn back this far from the best point starts the spin over. */
    private static final double TURN_BACK = 45;
    /** Turning this far decides which way a freestyle spin goes. */
    private static final double DECIDES = 20;
    private static final int PAUSE = 6;
    /** A click within this many ticks of a 360 scores the bonus. */
    private static final int HIT_AFTER = 15;
    /** 360s within this long of each other chain into a streak. */
    private static final long STREAK_NS = 1_500_000_000L;

    /** Points each click that lands nothing costs. */
    private static final int MISS_POINTS = 5;
    private static final int LOST_POINTS = 20;
    private static final int WRONG_POINTS = 10;
    private static final int HIT_BONUS = 50;

    /**
     * Fixed at construction: it picks the arrows or freestyle path in every method below.
     */
    public final boolean freestyle;
    private ArenaGhost bot;
    /** Where the bot stands: in front of you, within reach. */
    private Vec3 spot;
    /**
     * Set when the spot changes, so the next placeGhost() snaps the bot there instead of sliding
     * it from its old place.
     */
    private boolean moved;

    /** The camera's total turn since the drill started; yaw never wraps. */
    private double turned;
    private float lastYaw;
    /**
     * False until the first overlay frame, so a yaw from before start() is never taken as turning.
     */
    private boolean haveYaw;

    /**
     * -1 is left, 1 is right, 0 between a scored hit and the next arrow; turnBy() and rows() treat
     * 0 as no arrow.
     */
    private int way;
    /** {@link #turned} when the current spin was asked for. */
    private double turnedAtArrow;
    /**
     * Ticks left before the next arrow; only counts down while above 0.
     */
    private int pause;
    private int arrowTicks;
    /**
     * Moved forward by unpause(), so paused time isn't part of a spin's seconds.
     */
    private long arrowNs;

    private int spins;
    /** Arrows gone by without the spin being made. */
    private int slow;
    /** Turns the wrong way. */
    private int wrong;
    /** Hits before the 360 was there. */
    private int early;
    private double secondsSum;
    /**
     * 0 means no spin yet; the first spin always replaces it.
     */
    private double bestSeconds;
    /** Freestyle: {@link #turned} where the current 360 is measured from. */
    private double anchor;
    /** The deepest the spin has reached this turn. */
    private double peak;
    /** Seconds spent turning, summed over frames where the view moved. */
    private double activeS;
    /**
     * The 360's time is activeS minus this, so still frames before or during a turn cost nothing.
     */
    private double activeAtAnchor;
    /** When {@link #activeS} was last counted. */
    private long lastFrameNs;
    /** The way the current spin goes; 0 while deciding. */
    private int freeWay;
    /**
     * 0 means no 360 yet, so the first one never chains into a streak.
     */
    private long lastSpinNs;
    private int streak;
    private int bestStreak;
    /** Hits on the bot right after a 360. */
    private int spinHits;
    /**
     * Far enough back that a click in the round's first HIT_AFTER ticks never scores the bonus.
     */
    private int lastSpinTick = -1000;
    /** Only the first click after a 360 scores the bonus. */
    private boolean hitUsed;
    /** When the pause began, so paused time isn't counted. */
    private long pausedAt;

    SpinDrill(boolean freestyle) {
        this.freestyle = freestyle;
    }

    @Override public String name() { return "360 drill"; }
    @Override public String id() { return "spin"; }
    @Override public String mode() {
        return (freestyle ? "freestyle " : "arrows ") + difficulty;
    }
    @Override public Ghost ghost() { return Ghost.PATH; }

    /** You can't move in this drill. */
    @Override boolean locksYou() { return true; }

    @Override boolean forgivesMisses() { return true; }

    @Override
    public String intro() {
        return freestyle
                ? "360 freestyle: a bot stands in front of you. You can't move. Every full 360, either way, scores: the quicker, the more, with a streak for 360s one after another and +50 for hitting the bot right after one."
                : "360 drill: a bot stands in front of you. You can't move. The arrows by your crosshair say which way to spin: turn a full 360 that way and hit the bot as you come back to it. The quicker, the more points.";
    }

    /** Ticks an arrow waits for the spin before it counts as too slow. */
    private static int waitTicks(GhostSettings.Difficulty difficulty) {
        // At 20 ticks a second: 80 is 4 s, 60 is 3 s, 44 is 2.2 s, 32 is 1.6 s.
        return switch (difficulty) {
            case EASY -> 80;    // four seconds to begin
            case NORMAL -> 60;
            case HARD -> 44;
            case PRO -> 32;
        };
    }

    @Override
    void start(Player you, ArenaGhost bot) {
        super.start(you, bot);
        this.bot = bot;
        Reach reach = Reach.of(you);
        // Bot distance: outer reach less 0.6, no nearer than 1.8 or inner reach + 0.5, no farther
        // than 2.6. Outer 3.0 gives 2.4; outer 4.5 gives 2.6.
        double blocks = Mth.clamp(reach.outer() - 0.6, Math.max(1.8, reach.inner() + 0.5), 2.6);
        double rad = Math.toRadians(you.getYRot());
        // (-sin yaw, cos yaw) is the way the player faces, so the spot is straight ahead.
        spot = new Vec3(you.getX() - Math.sin(rad) * blocks, Arena.FLOOR_Y, you.getZ() + Math.cos(rad) * blocks);
        moved = true;
        haveYaw = false;
        turned = 0;
        if (freestyle) {
            restartTurn();
        } else {
            nextArrow(you);
        }
    }

    @Override
    protected void resetRound() {
        // Only the scores reset; the turn being measured carries on.
        slow = wrong = early = spins = 0;
        secondsSum = bestSeconds = 0;
        pause = 0;
        lastSpinTick = -1000;
        lastSpinNs = 0;
        streak = bestStreak = spinHits = 0;
        // No bonus until a 360 happens in the new round.
        hitUsed = true;
    }

    @Override
    void whilePaused() {
        // Only the first paused call sets the time, so a long pause is measured from its start.
        if (pausedAt == 0) pausedAt = System.nanoTime();
    }

    /** Moves the timers past the time spent paused. */
    private void unpause() {
        if (pausedAt == 0) return;
        long idle = System.nanoTime() - pausedAt;
        pausedAt = 0;
        arrowNs += idle;
        // Shifted only when set, so 0 keeps meaning no 360 yet.
        if (lastSpinNs != 0) lastSpinNs += idle;
    }

    private void nextArrow(Player you) {
        way = random.nextBoolean() ? -1 : 1;
        // The new spin is measured from wherever the view is now.
        turnedAtArrow = turned;
        arrowTicks = 0;
        arrowNs = System.nanoTime();
        if (LOG) LoggerFactory.getLogger("zenlero").info("[spin] arrow {}", way < 0 ? "left" : "right");
        if (you != null) {
            // Lower pitch for left, higher for right, so the way can be heard.
            you.level().playLocalSound(you.getX(), you.getEyeY(), you.getZ(),
                    SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.PLAYERS, 0.6F, way < 0 ? 0.8F : 1.2F, false);
        }
    }

    /** Starts measuring a new freestyle turn from here. */
    private void restartTurn() {
        anchor = peak = turned;
        freeWay = 0;
        // Time spent turning is measured from here.
        activeAtAnchor = activeS;
    }

    /** Degrees the spin is ahead; negative once it turns against it. */
    private double progress() {
        // Example: turnedAtArrow 100, turned -250, way -1 gives 350.
        return (turned - turnedAtArrow) * way;
    }

    // --- diagnostics: on with the zenlero.spinLog flag ---

    private static final boolean LOG = Dev.flag("zenlero.spinLog");

    @Override
    void overlay() {
        Player you = Arena.player();
        if (you == null) return;
        float yaw = you.getYRot();
        if (LOG && haveYaw && yaw != lastYaw)
            LoggerFactory.getLogger("zenlero").info("[spin] yaw {} delta {} turned {}",
                    yaw, yaw - lastYaw, turned);
        double delta = yaw - lastYaw;
        // Jumps of 1080° or more in one frame aren't counted as turning.
        long now = System.nanoTime();
        if (haveYaw && Math.abs(delta) < 1080) {
            turned += delta;
            // Frames where the view moved count as time spent turning, at most 0.1 s each.
            if (Math.abs(delta) > 0.3) activeS += Math.min(0.1, (now - lastFrameNs) / 1e9);
        }
        // Updated on every frame, so still frames are not counted into the next moving one.
        lastFrameNs = now;
        lastYaw = yaw;
        haveYaw = true;

        // Counted per frame, so a fast 360 is timed finer than a tick.
        if (freestyle) countSpins();
    }

    private void countSpins() {
        double total = turned - anchor;
        if (freeWay == 0) {
            // Deciding which way this one is going.
            if (Math.abs(total) >= DECIDES) {
                // Example: total -25 gives freeWay -1 and peak 25.
                freeWay = total < 0 ? -1 : 1;
                peak = total * freeWay;
            }
            return;
        }
        double along = total * freeWay;
        if (along > peak) peak = along;
        // Turned back for good: this isn't the spin anymore.
        if (along < peak - TURN_BACK) {
            restartTurn();
            return;
        }
        // Freestyle needs the whole 360, unlike the 340 of FULL.
        if (along >= 360.0) {
            long now = System.nanoTime();
            double seconds = (activeS - activeAtAnchor);
            streak = (lastSpinNs != 0 && now - lastSpinNs <= STREAK_NS) ? streak + 1 : 1;
            bestStreak = Math.max(bestStreak, streak);
            lastSpinNs = now;
            spins++;
            secondsSum += seconds;
            if (bestSeconds == 0 || seconds < bestSeconds) bestSeconds = seconds;
            // 70 less 50 a second, at least 5, plus 5 per streak step up to 25. 0.9 s at streak 3:
            // 25 + 10 = 35; 1.5 s alone: 5.
            int awarded = Math.max(5, (int) Math.round(70 - 50 * seconds)) + Math.min(25, 5 * (streak - 1));
            verdict(String.format(java.util.Locale.ROOT, "360 %s in %.2f s%s", freeWay < 0 ? "left" : "right",
                    seconds, streak > 1 ? " · streak " + streak : ""),
                    seconds < 0.8 ? 0xFF55FF55 : seconds < 1.4 ? 0xFFFFFF55 : 0xFFFFFFFF, awarded);
            lastSpinTick = ticks;
            // Opens the bonus window for one click.
            hitUsed = false;
            // The next turn, if it comes, is measured from here; leftover past the line carries over.
            anchor += 360.0 * freeWay;
            // Example: along 375 leaves along and peak at 15 toward the next 360, the same way
            // round.
            peak = (turned - anchor) * freeWay;
            activeAtAnchor = activeS;
        }
    }

    @Override
    protected void perTick(Player you, ArenaGhost bot) {
        // Runs in both styles, so the timers skip a pause either way.
        unpause();
        if (freestyle) return;    // freestyle spins are counted in overlay()

        if (pause > 0) {
            if (--pause == 0) nextArrow(you);
            return;
        }
        // Counted in ticks, not nanoseconds, so the wait holds whatever the frame rate.
        if (++arrowTicks >= waitTicks(bot.settings.difficulty)) {
            slow++;
            verdict("Too slow: the next arrow", 0xFFFF5555, -LOST_POINTS);
            nextArrow(you);
            return;
        }
        // More than 60° against the arrow. The spin is measured again so the penalty isn't taken
        // every tick; arrowTicks runs on.
        if (progress() < -WRONG_WAY) {
            wrong++;
            verdict("Wrong way: spin " + (way < 0 ? "left" : "right"), 0xFFFF5555, -WRONG_POINTS);
            // Measure the spin again from here.
            turnedAtArrow = turned;
        }
    }

    @Override
    void onHit(Fight.Swing swing, boolean landed) {
        super.onHit(swing, landed);
        unpause();
        if (freestyle) {
            // The bonus needs an unused 360 no more than HIT_AFTER ticks old.
            if (hitUsed || ticks - lastSpinTick > HIT_AFTER) {
                verdict("Spin first: a hit right after a 360 scores", 0xFFAAAAAA, 0);
                return;
            }
            hitUsed = true;
            spinHits++;
            verdict("360 hit!", 0xFF55FF55, HIT_BONUS);
            return;
        }
        // way is 0 here, so progress() would read 0.
        if (pause > 0) {
            verdict("Wait for the next arrow", 0xFFAAAAAA, 0);
            return;
        }
        double degrees = progress();
        // An early hit leaves the arrow up; the spin can still be finished.
        if (degrees < FULL) {
            early++;
            verdict(String.format(java.util.Locale.ROOT, "Not a full 360 yet: %d° of 360", Math.max(0, Math.round(degrees))),
                    0xFFFFFF55, 0);
            return;
        }
        // Timed from when the arrow showed, so a slow start costs points.
        double seconds = (System.nanoTime() - arrowNs) / 1e9;
        spins++;
        secondsSum += seconds;
        if (bestSeconds == 0 || seconds < bestSeconds) bestSeconds = seconds;
        // A clean spin and hit pays up to 150.
        int awarded = Math.max(15, (int) Math.round(150 - 50 * seconds));
        verdict(String.format(java.util.Locale.ROOT, "360 %s and hit in %.2f s", way < 0 ? "left" : "right", seconds),
                seconds < 1.0 ? 0xFF55FF55 : seconds < 1.6 ? 0xFFFFFF55 : 0xFFFFFFFF, awarded);
        way = 0;
        // The next arrow comes after 6 ticks of pause.
        pause = PAUSE;
    }

    @Override
    void moveGhost(Player you, ArenaGhost bot) {
        // The bot is held in place: no physics, gravity, motion or input.
        bot.noPhysics = true;
        bot.setNoGravity(true);
        bot.setDeltaMovement(Vec3.ZERO);
        bot.xxa = 0;
        bot.zza = 0;
        bot.setSprinting(false);
        if (spot == null) return;
        // atan2 less 90 turns the angle into Minecraft yaw, so the bot faces you.
        float facing = (float) Math.toDegrees(Math.atan2(you.getZ() - spot.z, you.getX() - spot.x)) - 90f;
        bot.setYRot(facing);
        bot.setYHeadRot(facing);
        bot.yBodyRot = facing;
    }

    @Override
    void placeGhost(ArenaGhost bot) {
        if (spot == null) return;
        bot.setPos(spot);
        if (moved) {
            bot.setOldPosAndRot();
            moved = false;
        }
    }

    @Override
    public int turnBy() {
        if (freestyle || way == 0) return 0;
        // Degrees still to turn, signed by the way; 0 once within 20.
        int owed = (int) Math.round(360 - Math.max(0, progress()));
        if (owed <= 20) return 0;
        return way < 0 ? -owed : owed;
    }

    // --- scoring ---

    /** Each click that hit nothing costs {@link #MISS_POINTS}. */
    @Override
    public int score() {
        // Never below 0. Example: 200 points, 12 clicks, 4 hits: 200 - 40 = 160.
        return Math.max(0, points - (clicks - hits) * MISS_POINTS);
    }

    private double avgSeconds() {
        return spins == 0 ? 0 : secondsSum / spins;
    }

    @Override
    public List<Row> rows() {
        if (freestyle) {
            // Progress of the current turn.
            double sofar = freeWay == 0 ? 0 : Math.max(0, (turned - anchor) * freeWay);
            String to = freeWay == 0 ? "Spin either way"
                    : String.format(java.util.Locale.ROOT, "Spin %s: %d° of 360",
                            freeWay < 0 ? "← left" : "right →", Math.round(sofar));
            return List.of(
                    new Row(to, (float) Math.min(1, sofar / 360), 0xFF55FFFF),
                    new Row(String.format(java.util.Locale.ROOT, "360s %d · 360 hits %d · streak %d (best %d)",
                            spins, spinHits, streak, bestStreak), 0xFFFFFFFF),
                    new Row(String.format(java.util.Locale.ROOT, "Avg %.2f s a 360 · best %.2f s",
                            avgSeconds(), bestSeconds), 0xFFAAAAAA));
        }
        Row progress;
        if (way == 0) {
            progress = new Row("Next arrow...", 0xFFAAAAAA);
        } else {
            double done = Math.max(0, progress());
            // Same 340° line onHit() scores at.
            progress = done >= FULL
                    ? new Row("Full 360: hit it!", 1f, 0xFF55FF55)
                    : new Row(String.format(java.util.Locale.ROOT, "Spin %s: %d° of 360",
                            way < 0 ? "← LEFT" : "RIGHT →", Math.round(done)),
                            (float) (done / 360), 0xFFFFFF55);
        }
        return List.of(
                progress,
                new Row(String.format(java.util.Locale.ROOT, "360 hits %d · avg %.2f s · best %.2f s",
                        spins, avgSeconds(), bestSeconds), 0xFFFFFFFF),
                new Row(String.format(java.util.Locale.ROOT, "Too slow %d · wrong way %d · too early %d",
                        slow, wrong, early), 0xFFAAAAAA));
    }

    @Override
    public String hint() {
        return freestyle
                ? "Every 360 scores · quicker = more · hit right after = +50"
                : "Spin the arrow's way · full 360, then hit · quicker = more";
    }

    @Override
    protected String summary() {
        return freestyle
                ? String.format(java.util.Locale.ROOT,
                        "360s %d · 360 hits %d · %.2f s a 360 (best %.2f) · best streak %d",
                        spins, spinHits, avgSeconds(), bestSeconds, bestStreak)
                : String.format(java.util.Locale.ROOT,
                        "360 hits %d · %.2f s each (best %.2f) · too slow %d · wrong way %d · too early %d",
                        spins, avgSeconds(), bestSeconds, slow, wrong, early);
    }

    @Override
    protected List<String> tips() {
        List<String> out = list();
        if (freestyle) {
            if (spins == 0) {
                out.add("No 360s this round. Turn all the way round in one direction without turning back: a turn back starts it again.");
                return out;
            }
            // True when fewer than a third of the 360s were followed by a hit.
            if (spinHits * 3 < spins) {
                out.add("Most of your 360s ended without a hit. Slow the end of the turn so your crosshair stops on the bot, and click as it does.");
            }
            if (avgSeconds() > 1.2) {
                out.add(String.format(java.util.Locale.ROOT,
                        "%.2f s a 360. Turn in one long sweep of the mouse rather than several short ones.", avgSeconds()));
            }
            if (bestStreak < 3 && spins >= 4) {
                // The 1.5 s here matches STREAK_NS.
                out.add("Chain them: a 360 within 1.5 s of the last one adds to the streak, and the streak adds points to every 360.");
            }
            return out;
        }
        if (spins == 0) {
            out.add("No 360 hits this round. Turn the way the arrows point until they're gone, then click as the crosshair comes back to the bot.");
            return out;
        }
        if (wrong >= 2) {
            out.add(wrong + " turns went the wrong way. Look at the arrows before you move: <<< is left, >>> is right.");
        }
        if (early >= 3) {
            out.add(early + " hits came before the full 360. The arrows show the degrees still to turn; keep going until they're gone.");
        }
        if (slow >= 3) {
            out.add(slow + " arrows went by. Start the turn as soon as the arrow shows, and turn in one sweep.");
        }
        if (avgSeconds() < 1.0 && wrong == 0 && bot != null && bot.settings.difficulty != GhostSettings.Difficulty.PRO) {
            out.add("Quick and clean. Try a harder difficulty: the arrows wait less.");
        }
        return out;
    }
}
