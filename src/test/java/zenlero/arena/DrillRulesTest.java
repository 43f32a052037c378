/*
 * Checks the scoring rules shared by the drills and the formulas of several drills, by setting
 * counters and calling hooks directly rather than running the game. The base drill's points, score
 * floor, percent, accuracy, timer and panel are tried on a CritDrill; Drill.of is checked against
 * every word in Drill.WORDS; and crit, jump-reset and hit-select verdicts are fed built Swing and
 * Cancel records. The swing helper fills every other Swing field with a plain value.
 */
package zenlero.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import zenlero.Fight;

import org.junit.jupiter.api.Test;

/** The rules the drills score by: the base's points, percent and timer, and each drill's formulas. */
class DrillRulesTest {
    /** A swing with the given charge, crit (or why not) and weapon; the rest plain. */
    static Fight.Swing swing(float charge, String noCrit, String weapon, double reach, double range) {
        // Crit is true exactly when noCrit is null, and the weapon fills both of its slots.
        return new Fight.Swing(0, charge, reach, range, 0, noCrit == null, noCrit, false, false, false, false, weapon,
                false, false, false, 0, 0, -1, weapon, false, 0, 0, 0);
    }

    @Test
    void baseKeepsPointsPercentAndTheRoundTimer() {
        CritDrill d = new CritDrill();
        // Starting with nulls sets a full 60 s round.
        d.start(null, null);
        assertEquals(60, d.secondsLeft());
        assertEquals(1f, d.timeLeft());
        d.verdict("a", -1, 40);
        d.verdict("b", -1, -100);
        // Points may go below 0; the score doesn't.
        assertEquals(-60, d.points);
        assertEquals(0, d.score());
        // A zero total gives 0, not a division error.
        assertEquals(0, Drill.pct(3, 0));
        // 2 of 3 is 66.67%, rounded to 67; 0.949 is 94.9%, rounded to 95.
        assertEquals(67, Drill.pct(2, 3));
        assertEquals(95, Drill.pct(0.949));
        d.onClick();
        d.onClick();
        // Two clicks and one hit give the 0.5 accuracy.
        d.onHit(null, true);
        assertEquals(0.5f, d.accuracy());
        // The first panel row is the name and score, then the latest verdict with its points.
        assertEquals("Crit drill · score 0", d.panel(false).get(0).text());
        assertEquals("b -100", d.panel(false).get(1).text());
        // A new round clears the counters.
        d.start(null, null);
        assertEquals(0, d.hits + d.clicks + d.points);
    }

    @Test
    void everyWordStartsItsDrillAndTheTwoHorizonsKeepTheirBoards() {
        // Each word's first token is the id of the drill it makes; "flick" isn't a word and gives
        // null.
        for (String word : Drill.WORDS) assertEquals(word.split(" ")[0], Drill.of(word).id(), word);
        assertNull(Drill.of("flick"));
        assertEquals("horizon", Drill.of("horizon").key());
        // Both horizon drills share the id "horizon" but keep separate keys.
        assertEquals("horizon edge", Drill.of("horizon edge").key());
        assertTrue(((SpinDrill) Drill.of("spin freestyle")).freestyle);
        assertEquals("Cheater aim drill", Drill.of("aimcheat").name());
    }

    @Test
    void scoresTakeMissedClicksOff() {
        AimDrill aim = new AimDrill(false, false);
        aim.points = 300;
        aim.clicks = 10;
        aim.hits = 6;
        // 10 clicks and 6 hits are 4 misses; 300 down to 200 is 25 each, and 50 - 100 is floored
        // at 0.
        assertEquals(200, aim.score());
        aim.points = 50;
        assertEquals(0, aim.score());
        SpearDrill spear = new SpearDrill();
        spear.points = 500;
        spear.clicks = 12;
        spear.jabHits = 8;
        spear.deadZone = 2;
        // 500 down to 480 with 12 clicks, 8 jab hits and 2 in the dead zone.
        assertEquals(480, spear.score());
        SpinDrill spin = new SpinDrill(false);
        spin.points = 100;
        spin.clicks = 5;
        spin.hits = 1;
        // 4 misses take 20 off 100, 5 each.
        assertEquals(80, spin.score());
    }

    @Test
    void critVerdictsByChargeAndCrit() {
        CritDrill d = new CritDrill();
        d.onHit(swing(1f, null, "sword", 2.5, 3), true);
        d.onHit(swing(0.9f, "under-charged", "sword", 2.5, 3), true);
        d.onHit(swing(0.95f, "sprinting", "sword", 2.5, 3), true);
        d.onHit(null, true);
        // +100 crit, -25 at exactly 0.9, +15 a full swing without the crit; a null swing only counts.
        assertEquals(90, d.points);
        // The null swing adds a hit but no points.
        assertEquals(4, d.hits);
        assertEquals("crits 1/4 hits (25%) · under-charged 1", d.summary());
    }

    @Test
    void jumpResetsAndWastedHits() {
        JumpResetDrill jr = new JumpResetDrill();
        for (String jump : List.of("good", "early", "late", "none", "weird")) {
            jr.onCancel(new Fight.Cancel(0, jump, Integer.MIN_VALUE, false, false, jump, jump.equals("good")));
        }
        assertEquals(100 - 20 - 20 - 40 - 40, jr.points);
        assertEquals("jump resets 1/5 · early 1 · late 1 · none 2", jr.summary());
        HitSelectDrill hs = new HitSelectDrill();
        hs.onHit(swing(1f, "on the ground", "sword", 2.5, 3), false);
        hs.onHit(swing(0.5f, "under-charged", "sword", 2.5, 3), true);
        // A swing into invulnerability costs 40 and an under-charged one 25.
        assertEquals(-40 - 25, hs.points);
    }
}
