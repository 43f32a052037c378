/*
 * Scores jump-reset practice against a fighting ghost. Each judged hit arrives through onCancel,
 * which adds it to one of four tallies and posts a verdict with its points. The rows, summary and
 * tips read only those tallies, and resetRound clears them between rounds.
 */
package zenlero.arena;

import java.util.List;
import java.util.Locale;

import zenlero.Fight;

import net.minecraft.world.entity.player.Player;

/**
 * Jump-reset practice: the ghost fights you, and each of its hits is judged by
 * when you jumped against the knockback.
 */
public final class JumpResetDrill extends Drill {
    /** What each kind of attempt at a hit is worth. */
    private static final int GOOD = 100;
    /**
     * Early and late cost the same, which is why hint prints EARLY once for both.
     */
    private static final int EARLY = -20;
    private static final int LATE = -20;
    private static final int NONE = -40;

    /** Tallies, reset by {@link #resetRound}. */
    int good;
    int early;
    int late;
    int none;

    @Override
    public String name() {
        return "Jump-reset drill";
    }

    @Override
    public String id() {
        return "jumpreset";
    }

    @Override
    public Ghost ghost() {
        return Ghost.FIGHT;
    }

    @Override
    public String intro() {
        return "Jump-reset drill: the ghost fights you, and nobody loses health. "
                + "Hold W toward it and jump the moment each of its hits lands, "
                + "so you take almost no knockback.";
    }

    @Override
    protected void resetRound() {
        none = good = early = late = 0;
    }

    @Override
    void onCancel(Fight.Cancel cancel) {
        // A jumpMs of Integer.MIN_VALUE means there is no timing, so the suffix is left empty.
        // Otherwise %+d always shows a sign, as in " (+35 ms)" or " (-12 ms)".
        final String ms = cancel.jumpMs() == Integer.MIN_VALUE
                ? ""
                : String.format(Locale.ROOT, " (%+d ms)", cancel.jumpMs());

        switch (cancel.jump()) {
            case "good" -> {
                good++;
                verdict("Jump reset: on time" + ms, 0xFF55FF55, GOOD);
            }
            case "early" -> {
                early++;
                verdict("Too early" + ms + ": in the air when it hit", 0xFFFFFF55, EARLY);
            }
            case "late" -> {
                late++;
                verdict("Too late" + ms + ": the knockback had lifted you", 0xFFFFFF55, LATE);
            }
            // Any label other than the three above lands here. Each cancel therefore raises
            // exactly one tally, and taken() counts every judged hit once.
            default -> {
                none++;
                verdict("No jump: full knockback", 0xFFFF5555, NONE);
            }
        }
    }

    /** How many of the ghost's hits were judged this round. */
    int taken() {
        return good + early + late + none;
    }

    @Override
    public List<Row> rows() {
        final int taken = taken();
        final Player player = Arena.player();
        // A positive zza means forward input is held this tick.
        final int running = player != null && player.zza > 0 ? 1 : 0;

        return List.of(
                new Row(String.format(Locale.ROOT, "Jump resets %d/%d hits", good, taken),
                        taken == 0 ? 0 : (float) good / taken,
                        taken == 0 ? -1 : (good >= taken * 0.7 ? 0xFF55FF55 : 0xFFFFFF55)),
                new Row(String.format(Locale.ROOT, "Early %d · late %d · none %d", early, late, none), -1),
                new Row(running != 0 ? "Holding W: good" : "Hold W toward the ghost",
                        running != 0 ? 0xFF55FF55 : 0xFFFFFF55));
    }

    @Override
    public List<Row> compactRows() {
        final List<Row> all = rows();
        // Keeps the first and third rows and drops the early, late and none breakdown. This
        // depends on the order in which rows() builds its list.
        return List.of(all.get(0), all.get(2));
    }

    @Override
    public String hint() {
        return "+" + GOOD + " jump as its hit lands · " + EARLY + " early or late · " + NONE + " no jump";
    }

    @Override
    protected String summary() {
        return String.format(Locale.ROOT, "jump resets %d/%d · early %d · late %d · none %d",
                good, taken(), early, late, none);
    }

    @Override
    protected List<String> tips() {
        final List<String> tips = list();
        final int taken = taken();

        if (taken == 0) {
            tips.add("It didn't land a hit. Walk at it holding W and let it hit you.");
            return tips;
        }

        // The early and late tips need a strict lead over the other two tallies, while the none
        // tip wins ties. For early 3, late 1, none 3, only the none tip appears.
        if (early >= 2 && early > late && early > none) {
            tips.add(early + " jumps were early. Wait for the hit itself: you jump as you see the red flash, not as it swings.");
        }

        if (late >= 2 && late > early && late > none) {
            tips.add(late + " jumps were late. Jump a touch sooner, the moment its swing connects.");
        }

        if (none >= 2 && none >= early && none >= late) {
            tips.add("You didn't jump on " + none + " of " + taken + " hits. Every hit is a chance to reset.");
        }

        // For example, 4 good of 5 taken passes, since 4 >= 4.0 and taken is at least 5.
        if (good >= taken * 0.8 && taken >= 5) {
            tips.add("Clean jump resets. Try it against a harder ghost, or with Ghost style: Speed + bhop.");
        }

        return tips;
    }
}
