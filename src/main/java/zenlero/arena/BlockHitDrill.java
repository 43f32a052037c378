/*
 * Coaches the block-hit by judging each hit on the ghost a few ticks after it lands. onHit skips
 * calls where hitYou is false or the swing is null, otherwise queues the swing with the current
 * tick, and adds 60 points when a sprint hit's reset came from a block-hit. perTick judges queued
 * swings once LOOK ticks have passed, counting block-hits and posting a verdict. rows, summary and
 * tips report the counters, which resetRound clears along with the queue.
 */
package zenlero.arena;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import zenlero.Fight;

import net.minecraft.client.entity.EntityPlayerSP;

/**
 * Practises the 1.8 block-hit: the ghost chases you but will not hit back, and
 * after each hit on it you raise the sword for a moment. A block-hit right after
 * a landed hit gives your next swing sprint knockback again.
 *
 * Each hit is judged LOOK ticks after it lands, by whether a block-hit followed it.
 */
final class BlockHitDrill extends Drill {

    /**
     * A hit queued at tick 10 is judged on the first perTick where ticks is 14 or more.
     */
    private static final int LOOK = 4;

    private int blockHits, sprintAfter, judged;

    /**
     * The swing's blockHit flag is read only when the entry is judged, not when it is queued.
     */
    private final List<Object[]> pending = new ArrayList<Object[]>(); // {Swing, armedAtTick}

    @Override public String name() { return "Block-hit drill"; }
    @Override public String id() { return "blockhit"; }
    @Override public Ghost ghost() { return Ghost.CHASE; }

    @Override void setup(GhostSettings s) { s.noJumpReset = true; }

    @Override public String intro() {
        return "Block-hit drill: the ghost chases you but won't hit back. "
            + "After each hit, tap right click to raise your sword for a moment: "
            + "half damage while it's up, and your next hit has sprint knockback again.";
    }

    @Override public String hint() {
        return "+" + 60 + " block-hit after a hit \u00B7 +60 sprint hit after one";
    }

    @Override protected void resetRound() { blockHits = sprintAfter = judged = 0; pending.clear(); }

    @Override void onHit(Fight.Swing s, boolean hitYou) {
        super.onHit(s, hitYou);
        if (!hitYou || s == null) return;
        // This score is separate from the judging in perTick, so one swing can earn both.
        if (s.sprintHit && s.sprintReset && "block-hit".equals(s.resetBy)) { // the reward for blocking
            sprintAfter++;
            points += 60;
        }
        pending.add(new Object[] { s, Integer.valueOf(ticks) });
    }

    @Override protected void perTick(EntityPlayerSP p, zenlero.arena.Ghost g) {
        Iterator<Object[]> it = pending.iterator();
        while (it.hasNext()) {
            Object[] a = it.next();
            // Entries younger than LOOK ticks stay queued; every entry is checked on each tick, so
            // their order is not relied on.
            if (ticks - ((Integer) a[1]).intValue() < LOOK) continue;
            it.remove();
            Fight.Swing s = (Fight.Swing) a[0];
            judged++;
            if (s.blockHit) {
                blockHits++;
                verdict("Block-hit" + (s.sprintHit ? ", with sprint KB" : ""), 0x55FF55, 60);
            } else {
                verdict("No block-hit after that hit", 0xFFFF55, 0);
            }
        }
    }

    @Override public List<Row> rows() {
        return Arrays.asList(new Row(lastHit == null ? "Hit, then tap right click" : lastHit,
                                     lastHit == null ? 0xAAAAAA : lastHitColor),
            new Row(String.format(Locale.ROOT, "Block-hits %d/%d hits \u00B7 sprint hits "
                    + "after one %d", blockHits, judged, sprintAfter), 0xFFFFFF));
    }

    @Override protected String summary() {
        return String.format(Locale.ROOT,
            "block-hits %d/%d hits \u00B7 sprint hits after one %d",
            blockHits, judged, sprintAfter);
    }

    @Override protected List<String> tips() {
        List<String> t = list();
        // Needs at least three judged hits, and blockHits * 2 < judged means under half: 1 of 3
        // gives the tip, 2 of 3 does not.
        if (judged >= 3 && blockHits * 2 < judged)
            t.add("Most hits had no block-hit after them. Tap right click the moment "
                + "your hit lands, and let go before the next one: 1.8 swallows clicks "
                + "while the sword is up.");
        return t;
    }
}
