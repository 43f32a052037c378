package zenlero.arena;

import java.util.List;
import java.util.Locale;

import zenlero.Fight;
import zenlero.ZenleRoClient;

/**
 * W-tap drill: the ghost fights you, and nobody loses health. A hit scores when it has sprint
 * knockback and you reset your sprint since your last one, as the fight tracker judges each swing.
 */
public final class WTapDrill extends Drill {
    /** What each kind of hit is worth. */
    private static final int RESET = 100;
    private static final int FIRST = 40;
    private static final int HELD = -30;
    private static final int NO_SPRINT = -20;
    private static final int UNDER = -25;
    private static final int TAKEN = -30;

    /** Tallies, reset by {@link #resetRound}. */
    int resets, firsts, held, noSprint, underCharged, taken;
    /** Reset hits in a row, and the most this round. */
    int run, bestRun;

    @Override
    public String name() {
        return "W-tap drill";
    }

    @Override
    public String id() {
        return "wtap";
    }

    @Override
    public Ghost ghost() {
        return Ghost.FIGHT;
    }

    @Override
    public String intro() {
        return "W-tap drill: the ghost fights you, and nobody loses health. Sprint in and hit it, let go of W "
                + "for a moment and press it again, and hit again: every hit after a sprint reset has full knockback.";
    }

    @Override
    protected void resetRound() {
        resets = firsts = held = noSprint = underCharged = taken = 0;
        run = bestRun = 0;
    }

    @Override
    void onHit(Fight.Swing swing, boolean landed) {
        super.onHit(swing, landed);
        if (swing == null || !landed) return;
        // Charge is judged first: an under-charged hit has no sprint knockback either way.
        if (swing.charge() <= 0.9f) {
            underCharged++;
            run = 0;
            verdict(String.format(Locale.ROOT, "Under-charged (%d%%): no knockback", pct(swing.charge())), 0xFFFF5555, UNDER);
        } else if (!swing.sprintHit()) {
            run = 0;
            // sprintLost: you sprinted, but held it through your last sprint hit.
            if (swing.sprintLost()) {
                held++;
                verdict("Sprint held since your last hit: no knockback", 0xFFFF5555, HELD);
            } else {
                noSprint++;
                verdict("Not sprinting: no knockback", 0xFFFFFF55, NO_SPRINT);
            }
        } else if (swing.sprintReset()) {
            resets++;
            bestRun = Math.max(bestRun, ++run);
            verdict("W-tap: knockback again, " + run + " in a row", 0xFF55FF55, RESET);
        } else {
            // A sprint hit with no sprint hit just before it opens a run.
            firsts++;
            run = 0;
            verdict("Sprint hit: now W-tap for the next", 0xFF55FF55, FIRST);
        }
    }

    @Override
    void onHurt() {
        taken++;
        verdict(run > 0 ? "It hit you: run over at " + run : "It hit you", 0xFFFF5555, TAKEN);
        run = 0;
    }

    @Override
    public List<Row> rows() {
        boolean ready = ZenleRoClient.FIGHT.sprintReady();
        int sprintHits = resets + firsts;
        return List.of(
                new Row(ready ? "Sprint: ready, the next hit has knockback" : "Sprint: reset it, let go of W and press again",
                        ready ? 0xFF55FF55 : 0xFFFFFF55),
                new Row(String.format(Locale.ROOT, "W-taps %d/%d sprint hits · run %d · best %d", resets, sprintHits, run, bestRun),
                        sprintHits == 0 ? 0 : (float) resets / sprintHits,
                        sprintHits == 0 ? -1 : resets >= sprintHits * 0.6 ? 0xFF55FF55 : 0xFFFFFF55),
                new Row(String.format(Locale.ROOT, "Held sprint %d · no sprint %d · under-charged %d · it hit you %d",
                        held, noSprint, underCharged, taken), -1));
    }

    @Override
    public String hint() {
        return "+" + RESET + " sprint hit after a reset · +" + FIRST + " first sprint hit · " + HELD + " sprint held · "
                + NO_SPRINT + " no sprint · " + UNDER + " under-charged · " + TAKEN + " it hits you";
    }

    @Override
    protected String summary() {
        return String.format(Locale.ROOT,
                "W-taps %d of %d hits · best run %d · first sprint hits %d · sprint held %d · no sprint %d · under-charged %d · it hit you %d",
                resets, hits, bestRun, firsts, held, noSprint, underCharged, taken);
    }

    @Override
    protected List<String> tips() {
        List<String> tips = list();
        if (hits == 0) {
            tips.add("No hits this round. Sprint at the ghost and hit it as it comes into reach.");
            return tips;
        }
        if (held >= 2) {
            tips.add(held + " hits came with sprint held since the last one, so they had no knockback. "
                    + "Let go of W for a moment after each hit, then press it again.");
        }
        if (noSprint >= 2) {
            tips.add(noSprint + " hits came without sprinting. Sprint into every hit.");
        }
        if (underCharged >= 2) {
            tips.add(underCharged + " hits were under-charged. The W-tap gives the charge time to fill: let it.");
        }
        // Sprint hits that stood alone: the next hit came too late to follow a reset.
        if (firsts >= 3 && firsts > resets) {
            tips.add("Most sprint hits stood alone. Hit again soon after each one: W-tap and swing while it's still close.");
        }
        if (resets >= 5 && resets >= hits * 0.7) {
            tips.add("Clean W-taps. Try a harder ghost, or keep them up in the combo drill.");
        }
        return tips;
    }
}
