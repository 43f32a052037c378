/*
 * Scores hit selection against a fighting ghost: perTick counts quiet ticks, and both the player's
 * hits (onHit) and the ghost's hits (onHurt) go through opens(), which decides whether that moment
 * starts a new exchange and then zeroes the quiet count. onHit sorts each swing into wasted,
 * under-charged or good and gives a points verdict. rows reads the live charge and the ghost's
 * hurt state, while summary and tips read the same counters; resetRound clears them all between
 * rounds.
 */
package zenlero.arena;

import java.util.List;
import java.util.Locale;

import zenlero.Fight;

import net.minecraft.world.entity.player.Player;

// hit-selection training: the ghost fights back but nobody loses health.
// Points go to full-charge hits that aren't wasted on invulnerability.
public final class HitSelectDrill extends Drill {
    /**
     * perTick adds one per tick, so 30 or more ticks with no hit either way make the next hit open
     * an exchange.
     */
    static final int EXCHANGE_GAP = 30; //ticks of quiet that make a hit the first of its exchange

    int good;
    int wasted;
    int underCharged;
    int firsts;
    int exchanges;
    int taken;
    /**
     * Starting at the gap lets the very first hit of a round count as opening an exchange.
     */
    private int quietTicks = EXCHANGE_GAP;
    private boolean exchangeStarted;

    @Override
    public String name() {
        return "Hit-select drill";
    }

    @Override
    public String id() {
        return "hitselect";
    }

    @Override
    public Ghost ghost() {
        return Ghost.FIGHT;
    }

    @Override
    public String intro() {
        return "Hit-select drill: the ghost fights back, but nobody loses health. Swing only at full "
                + "charge, never while it's still flashing red, and try to land the first hit of each exchange.";
    }

    @Override
    protected void resetRound() {
        taken = 0;
        exchanges = 0;
        firsts = 0;
        underCharged = 0;
        wasted = 0;
        good = 0;
        quietTicks = EXCHANGE_GAP;
        exchangeStarted = false;
    }

    @Override
    protected void perTick(Player player, ArenaGhost ghost) {
        quietTicks++;
    }

    /**
     * Has side effects: it counts the exchange and zeroes the timer, so a hit at quiet 35 opens
     * one, and a hit 10 ticks later (quiet 10) does not.
     */
    private boolean opens() {
        // an exchange opens when there was a calm moment first
        boolean opens = quietTicks >= EXCHANGE_GAP;
        if (opens) {
            exchanges++;
        }
        quietTicks = 0;
        return opens;
    }

    @Override
    void onHit(Fight.Swing swing, boolean landed) {
        super.onHit(swing, landed);
        // Runs before the null check, so even a swing with no recorded Swing resets the timer and
        // may use up an opening.
        boolean opens = opens();
        if (swing == null) {
            return;
        }
        // A click that didn't land costs 40 and is counted only as wasted, whatever its charge.
        if (!landed) {
            wasted++;
            verdict("Wasted: it was still invulnerable", 0xFFFF5555, -40);
            return;
        }
        // The test is <= 0.9, so a charge of exactly 0.9 still counts as under-charged and costs
        // 25.
        if (swing.charge() <= 0.9f) {
            underCharged++;
            verdict(String.format(Locale.ROOT, "Under-charged (%d%%)", pct(swing.charge())), 0xFFFF5555, -25);
            return;
        }
        good++;
        if (opens) {
            firsts++;
        }
        // 100 for a full hit, 150 when it also opened an exchange, which is the +50 the hint
        // lists.
        verdict(opens ? "Full hit, first of the exchange" : "Full hit", 0xFF55FF55, opens ? 150 : 100);
    }

    @Override
    void onHurt() {
        taken++;
        // Being hit also goes through opens(), so if the ghost opens the exchange, the player's
        // hit within the next 30 ticks is not a first.
        opens();
        points -= 30;
    }

    @Override
    public List<Row> rows() {
        ArenaGhost ghost = Arena.ghost();
        Player player = Arena.player();
        boolean invulnerable = ghost != null && ghost.hurtTime > 0;
        float charge = player == null ? 0 : player.getAttackStrengthScale(0.5f);
        // Invulnerability is checked before charge, so the flashing-red warning wins even at full
        // charge.
        String status = invulnerable
                ? "Wait: it's still invulnerable"
                : charge <= 0.9f
                        ? String.format(Locale.ROOT, "Wait: charging (%d%%)", pct(charge))
                        : "Ready: swing when it's in reach";
        // The second bar is good/hits and turns green at 70%: 7 good of 10 hits gives 0.7, which
        // is green.
        return List.of(
                new Row(status, charge, invulnerable || charge <= 0.9f ? 0xFFFFFF55 : 0xFF55FF55),
                new Row(String.format(Locale.ROOT, "Good hits %d · wasted %d · under-charged %d",
                        good, wasted, underCharged),
                        hits == 0 ? 0 : (float) good / hits,
                        hits == 0 ? 0xFFFFFFFF : good >= hits * 0.7 ? 0xFF55FF55 : 0xFFFFFF55),
                new Row(String.format(Locale.ROOT, "First hits %d/%d exchanges · hit by ghost %d",
                        firsts, exchanges, taken), 0xFFFFFFFF));
    }

    @Override
    public String hint() {
        return "+100 full hit · +50 first hit · -40 wasted · -30 hit by it";
    }

    @Override
    protected String summary() {
        return String.format(Locale.ROOT,
                "good hits %d/%d · wasted %d · first hits %d/%d · hit by ghost %d",
                good, hits, wasted, firsts, exchanges, taken);
    }

    @Override
    protected List<String> tips() {
        List<String> list = list();
        if (hits == 0) {
            list.add("No hits this round. Wait at the edge of your reach with full charge and hit it as it walks in.");
            return list;
        }
        if (wasted >= 2) {
            list.add(wasted + " swings hit it while it was still flashing red. Those do nothing. Wait for the flash to end.");
        }
        if (underCharged >= 2) {
            list.add(underCharged + " swings were under-charged. Spamming lowers your damage; one full hit beats two weak ones.");
        }
        // Integer division: with 5 exchanges the tip shows when there were fewer than 2 firsts.
        if (exchanges >= 3 && firsts < exchanges / 2) {
            list.add("The ghost won most openings. Hold your charge at the edge of your reach and swing the moment it steps in.");
        }
        if (taken > good) {
            list.add("It hit you more often than you landed good hits. Back off while charging and come in when you're ready.");
        }
        // For example, 5 good of 6 hits gives 5 >= 4.8, which earns the praise.
        if (good >= hits * 0.8 && hits >= 6) {
            list.add("Clean hit selection. Try a harder ghost.");
        }
        return list;
    }
}
