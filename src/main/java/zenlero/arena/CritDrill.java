/*
 * Scores the player's hits on a ghost that never hits back, by whether each swing crit and, if
 * not, why. onHit rates each swing: it counts crits, under-charged swings and full-charge misses,
 * and tallies the text of each no-crit reason in a map. critBlocker checks the live player each
 * tick to drive the panel's "swing now" row. After the round, tips() turns the reason counts into
 * advice.
 */
package zenlero.arena;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import zenlero.Fight;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Score the swing. The ghost chases you and never hits back, so each hit is a
 * real decision: a crit needs a charged swing, the fall phase, and no sprint.
 * Swinging while rising, or while still sprinting on the way down, gets no crit.
 */
public final class CritDrill extends Drill {

    /**
     * Per-round tallies; hits is inherited and is used as the denominator for all of these.
     */
    int crits, fullNoCrit, underCharged;
    double chargeSum;
    /**
     * Keyed by the exact text of Fight.Swing.noCrit(); tips() looks up specific texts, so any
     * other text never triggers a tip.
     */
    final Map<String, Integer> reasons = new HashMap<>();

    @Override
    public String name() {
        return "Crit drill";
    }

    @Override
    public String id() {
        return "crit";
    }

    @Override
    public Ghost ghost() {
        return Ghost.CHASE;
    }

    @Override
    public String intro() {
        return "Crit drill: the ghost chases you but won't hit back. Jump, let go of sprint, and hit on "
                + "the way down with full charge. The panel turns green when a swing would crit.";
    }

    @Override
    protected void resetRound() {
        crits = fullNoCrit = underCharged = 0;
        chargeSum = 0;
        reasons.clear();
    }

    @Override
    void onHit(Fight.Swing swing, boolean landed) {
        super.onHit(swing, landed);
        // A hit with no swing data is left to the superclass and adds to none of this drill's
        // tallies.
        if (swing == null) {
            return;
        }
        // Charge is summed for every swing, crit or not, for the average shown in rows().
        chargeSum += swing.charge();
        if (swing.crit()) {
            crits++;
            verdict("CRIT", 0xFF55FF55, 100);
        } else {
            // Every non-crit is tallied by reason, including under-charged ones, so a swing can
            // count both here and in underCharged.
            reasons.merge(swing.noCrit(), 1, Integer::sum);
            // A charge of 0.9 or less is scored as under-charged whatever else blocked the crit:
            // -25, against +15 for a full-charge miss.
            if (swing.charge() <= 0.9f) {
                underCharged++;
                verdict(String.format(Locale.ROOT, "No crit: under-charged (%d%%)", pct(swing.charge())),
                        0xFFFF5555, -25);
            } else {
                fullNoCrit++;
                verdict("No crit: " + swing.noCrit(), 0xFFFFFF55, 15);
            }
        }
    }

    /**
     * The tick-by-tick answer to "why did that not crit?"; null when it will.
     */
    static String critBlocker(Player player) {
        // Checks run in order and the first failing one is reported. Example: a sprinting player
        // at half charge is told "charging", not "sprinting".
        if (player.getAttackStrengthScale(0.5f) <= 0.9f) {
            return "charging";
        }
        if (player.isSprinting()) {
            return "sprinting: let go of it";
        }
        if (player.onGround()) {
            return "on the ground: jump";
        }
        // A zero fall distance while airborne means the player is still rising.
        if (!(player.fallDistance > 0)) {
            return "going up: wait for the fall";
        }
        return null; // it will crit
    }

    @Override
    public List<Row> rows() {
        LocalPlayer player = Arena.player();
        // With no local player the blocker is "-", which is non-null, so the row reads no crit.
        String blocker = player == null ? "-" : critBlocker(player);
        return List.of(
                new Row(blocker == null ? "Swing now: CRIT" : "Swing now: no crit (" + blocker + ")",
                        blocker == null ? 0xFF55FF55 : 0xFFAAAAAA),
                new Row(String.format(Locale.ROOT, "Crits %d/%d hits (%d%%) · avg charge %d%%",
                        crits, hits, pct(crits, hits), hits == 0 ? 0 : pct(chargeSum / hits)),
                        hits == 0 ? 0 : (float) crits / hits,
                        hits == 0 ? 0xFFFFFFFF : crits >= hits * 0.6 ? 0xFF55FF55
                                : crits >= hits * 0.3 ? 0xFFFFFF55 : 0xFFFF5555));
    }

    @Override
    public String hint() {
        return "+100 crit · +15 full charge · -25 under-charged";
    }

    @Override
    protected String summary() {
        return String.format(Locale.ROOT, "crits %d/%d hits (%d%%) · under-charged %d",
                crits, hits, pct(crits, hits), underCharged);
    }

    @Override
    protected List<String> tips() {
        List<String> tips = list();
        if (hits == 0) {
            tips.add("No hits this round. Jump toward the ghost and hit it as you come down.");
            return tips;
        }

        int sprinting = reasons.getOrDefault("sprinting", 0);
        int grounded = reasons.getOrDefault("on the ground", 0);
        int rising = reasons.getOrDefault("not falling yet", 0);
        if (sprinting >= 2) {
            tips.add(sprinting + " jump hits didn't crit because you were still sprinting. "
                    + "Let go of sprint (or W) once you're in the air.");
        }
        if (rising >= 2) {
            tips.add(rising + " hits came on the way up. Wait for the top of the jump; the crit only counts while falling.");
        }
        // The ground threshold grows with the round: 12 hits need 4 grounded swings, and below 6
        // hits it stays at 2.
        if (grounded >= Math.max(2, hits / 3)) {
            tips.add(grounded + " hits were from the ground. Jump a moment before they come into reach.");
        }
        if (underCharged >= 2) {
            tips.add(underCharged + " hits were under-charged. A jump takes about 0.6 s, the same as a full "
                    + "sword charge: jump right after a hit.");
        }
        // Praise needs at least 5 hits and a crit rate of 70% or more, for example 4 crits out of
        // 5.
        if (crits >= hits * 0.7 && hits >= 5) {
            tips.add("Great crits. Try a harder ghost: it strafes, so your timing has to follow it.");
        }
        return tips;
    }
}
