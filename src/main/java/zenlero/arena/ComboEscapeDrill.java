/*
 * Runs a drill where the ghost opens with one free hit and then chains sprint hits, and the player
 * scores by ending each chain quickly. The player being hurt (onHurt) starts a combo and adds to
 * it, perTick ends it once BREAK_TICKS pass with no hit, and breakCombo scores it and returns to
 * the opening phase. Two flags carry information from the ghost's and the player's other callbacks
 * into scoring: lastSwingSprintKb comes from the ghost's last connected swing, and openingGood
 * from the first cancel report in the combo. Round tallies feed the panel rows, the summary and
 * the tips.
 */
package zenlero.arena;

import java.util.List;
import java.util.Locale;

import zenlero.Fight;
import zenlero.ghost.GhostBrain;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Survive a sprint combo. The ghost gets a free first hit to open, then keeps
 * sprint-hitting; the player has one job: break contact.
 * A combo is escaped once {@link #BREAK_TICKS} pass with no hit. Fewer hits and
 * less time in the combo score better. Nobody loses health here.
 */
public final class ComboEscapeDrill extends Drill {

    /**
     * A combo is escaped once this many ticks pass after the last hit; at 20 ticks a second, as
     * the divisions by 20f assume, that is 1 s.
     */
    static final int BREAK_TICKS = 20;          // 1 s with no contact = escaped
    /**
     * Combo time up to this many ticks is free; each tick beyond it costs one point in breakCombo.
     */
    static final int FREE_TICKS = 20;           // combo time before the per-tick penalty starts
    static final int HIT_COST = 20;
    static final int ESCAPE = 100;
    static final int CANCEL_BONUS = 30;

    /**
     * OPENING waits for the ghost's free hit; COMBO runs from that hit until breakCombo.
     */
    private enum Phase { OPENING, COMBO }

    private Phase phase = Phase.OPENING;
    /**
     * Tick stamps compared with the inherited ticks counter; comboHits counts the player's hurts
     * in the current combo, including the opening hit.
     */
    private int lastHitTick, comboStart, comboHits;
    private boolean lastSwingSprintKb;
    /**
     * openingJudged makes sure only the first cancel report of a combo is scored; openingGood
     * records whether that report was good.
     */
    private boolean openingJudged, openingGood; // its ONE free hit

    /**
     * Round tallies, zeroed by resetRound and read by rows, summary and tips.
     */
    int combos, escapes, chainLost;
    int hitsTaken, ticksInCombos, canceled, hitBack;
    int swungEarly, stuck;

    @Override
    public String name() {
        return "Combo-escape drill";
    }

    @Override
    public String id() {
        return "comboescape";
    }

    @Override
    public Ghost ghost() {
        return Ghost.FIGHT;
    }

    @Override
    boolean startsClose() {
        return true;
    }

    @Override
    public String intro() {
        return "Combo-escape drill: the ghost gets a free first hit, then keeps sprint-hitting. "
                + "Break contact: fewer hits, faster. Nobody loses health.";
    }

    @Override
    void start(Player player, ArenaGhost ghost) {
        super.start(player, ghost);
        if (ghost != null) {
            // Makes the ghost keep attacking; stop clears the flag again.
            ghost.settings.relentless = true;
        }
    }

    @Override
    void stop() {
        ArenaGhost ghost = Arena.ghost();
        if (ghost != null) {
            ghost.settings.relentless = false;
        }
    }

    @Override
    protected void resetRound() {
        phase = Phase.OPENING;
        lastHitTick = comboStart = comboHits = 0;
        lastSwingSprintKb = false;
        openingJudged = openingGood = false;
        stuck = swungEarly = hitBack = canceled = 0;
        // Zeroes the round tallies as well as the combo state, so the statistics cover a single
        // round.
        ticksInCombos = hitsTaken = chainLost = escapes = combos = 0;
    }

    @Override
    boolean shrugsOff(Entity entity) {
        // Before its free first hit, the ghost ignores the player's hits; they count as early swings.
        if (phase == Phase.OPENING && entity == Arena.ghost()) {
            swungEarly++;
            return true;
        }
        return false;
    }

    @Override
    void ghostSwung(ArenaGhost swinger, GhostBrain.Swing swing, boolean sprinting, boolean connected, boolean axe) {
        if (swinger == Arena.ghost() && connected) {
            // Counts as sprint knockback only when the ghost was sprinting and its swing charge
            // was above 0.9; a connected swing that fails either test lets onHurt end the chain.
            lastSwingSprintKb = sprinting && swing.charge() > 0.9f;
        }
    }

    @Override
    void onHurt() {
        hitsTaken++;
        lastHitTick = ticks;
        // The first hurt in OPENING is the free hit: it opens a combo with one hit and clears the
        // cancel judgement from the previous combo.
        if (phase == Phase.OPENING) {
            phase = Phase.COMBO;
            combos++;
            comboHits = 1;
            comboStart = ticks;
            openingJudged = openingGood = false;
            verdict("It's on you: get out", 0xFFFF5555, 0);
        } else {
            comboHits++;
            // A follow-up hit without sprint knockback ends the combo at once, counted in
            // chainLost rather than escapes.
            if (!lastSwingSprintKb) {
                breakCombo("It lost its sprint", true);
            } else {
                verdict("Hit " + comboHits + " in the combo", 0xFFFF5555, 0);
            }
        }
    }

    @Override
    protected void perTick(Player player, ArenaGhost ghost) {
        // Example: last hit at tick 100, so the combo is escaped on the first perTick where ticks
        // reaches 120.
        if (phase == Phase.COMBO && ticks - lastHitTick >= BREAK_TICKS) {
            breakCombo("Escaped", false);
        }
    }

    private void breakCombo(String how, boolean chainBroken) {
        // lastHitTick is when contact ended: the break window isn't combo time.
        int comboTime = lastHitTick - comboStart;
        // Scores 100, minus 20 per hit after the first, minus 1 per tick of combo time past 20,
        // floored at 0, plus 30 if the first hit was canceled. Example: 3 hits over 50 ticks
        // scores 100 - 40 - 30 = 30, and 60 with a cancel.
        int score = Math.max(0, ESCAPE - HIT_COST * (comboHits - 1) - Math.max(0, comboTime - FREE_TICKS))
                + (openingGood ? CANCEL_BONUS : 0);
        if (chainBroken) {
            chainLost++;
        } else {
            escapes++;
        }
        ticksInCombos += comboTime;

        // A one-hit combo has zero combo time, so no time is shown for it.
        String time = comboHits == 1 ? "" : String.format(Locale.ROOT, ", %.1f s", comboTime / 20f);
        verdict(String.format(Locale.ROOT, "%s: %d hit%s%s%s", how, comboHits,
                comboHits == 1 ? "" : "s", time, openingGood ? ", canceled" : ""),
                score >= 80 ? 0xFF55FF55 : score >= 40 ? 0xFFFFFF55 : 0xFFFF5555, score);
        phase = Phase.OPENING;
    }

    @Override
    void onCancel(Fight.Cancel cancel) {
        // Only the first hit of a combo counts.
        if (phase != Phase.COMBO || openingJudged) {
            return;
        }
        openingJudged = true;
        if (cancel.good()) {
            openingGood = true;
            canceled++;
        }
    }

    @Override
    void onHit(Fight.Swing swing, boolean landed) {
        super.onHit(swing, landed);
        // Counts the player's landed hits during a combo as counter-hits; they do not end the
        // combo.
        if (phase == Phase.COMBO && landed) {
            hitBack++;
        }
    }

    @Override
    protected void finishRound() {
        // A combo still running at the bell is never scored by breakCombo; it only adds to stuck.
        if (phase == Phase.COMBO) {
            stuck++; // round ended mid-combo
            phase = Phase.OPENING;
        }
        super.finishRound();
    }

    private float hitsEach() {
        // Averages over all combos, including one left running at the bell. Example: 6 hits over 3
        // combos gives 2.0.
        return combos == 0 ? 0f : (float) hitsTaken / combos;
    }

    private float secondsEach() {
        // Divides only by combos that ended, because only those added to ticksInCombos.
        int broken = escapes + chainLost;
        return broken == 0 ? 0f : ticksInCombos / 20f / broken;
    }

    @Override
    public List<Row> rows() {
        Row state = phase == Phase.OPENING
                ? new Row("It gets a free hit: don't swing yet", 0xFFAAAAAA)
                : new Row(String.format(Locale.ROOT, "COMBO: %d hit%s · %.1f s · get out",
                        comboHits, comboHits == 1 ? "" : "s", (ticks - comboStart) / 20f), 0xFFFF5555);

        String lengths = escapes + chainLost == 0 ? "" : String.format(Locale.ROOT,
                " · %.1f hits, %.1f s each", hitsEach(), secondsEach());
        return List.of(state,
                new Row(String.format(Locale.ROOT, "Combos %d · escaped %d%s", combos, escapes, lengths),
                        combos >= 2 && hitsEach() <= 1.5f ? 0xFF55FF55 : 0xFFFFFFFF),
                new Row(String.format(Locale.ROOT, "Canceled its first hit: %d/%d", canceled, combos),
                        combos > 0 && canceled * 2 >= combos ? 0xFF55FF55 : 0xFFFFFFFF));
    }

    @Override
    public String hint() {
        return "+100 an escape · -" + HIT_COST + " each extra hit · -1 a tick past 1 s · +"
                + CANCEL_BONUS + " cancel its first hit";
    }

    @Override
    protected String summary() {
        String text = String.format(Locale.ROOT,
                "combos %d · escaped %d · %.1f hits a combo · %.1f s to break · canceled first hit %d/%d · hit back %d",
                combos, escapes, hitsEach(), secondsEach(), canceled, combos, hitBack);
        if (swungEarly > 0) {
            text += " · swung early " + swungEarly;
        }
        if (stuck > 0) {
            text += " · still in one at the bell";
        }
        return text;
    }

    @Override
    protected List<String> tips() {
        List<String> tips = list();
        if (combos == 0) {
            tips.add("It never landed its first hit. Let it come: the drill starts when it hits you.");
            return tips;
        }

        if (hitsEach() >= 3f) {
            tips.add(String.format(Locale.ROOT, "You took %.1f hits a combo. The moment it lands, "
                            + "jump-reset and sprint-jump away at an angle: straight back keeps you in its line.",
                    hitsEach()));
        }
        if (secondsEach() > 2.5f) {
            tips.add(String.format(Locale.ROOT, "Combos lasted %.1f s. Don't fight for position "
                    + "inside its reach: move sideways out of its line, then come back on your terms.", secondsEach()));
        }
        // combos / 2 is integer division: with 5 combos the tip shows when fewer than 2 were
        // canceled.
        if (combos >= 3 && canceled < combos / 2) {
            tips.add("Only " + canceled + " of " + combos + " first hits were canceled. Jump the moment it "
                    + "lands: it takes most of the knockback out, so you stay on your feet to run.");
        }
        // hitBack counts landed hits rather than escapes, so this is a count comparison, not a
        // check of each escape.
        if (escapes >= 3 && hitBack >= escapes) {
            tips.add("Every escape was a counter-hit. Try getting out by moving too.");
        }
        if (combos >= 3 && hitsEach() <= 1.5f) {
            tips.add("Clean escapes. Try a harder ghost: it tracks you better.");
        }
        return tips;
    }
}
