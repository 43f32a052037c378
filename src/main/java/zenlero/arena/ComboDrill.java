package zenlero.arena;

import java.util.List;
import java.util.Locale;

import zenlero.Config;
import zenlero.Fight;
import zenlero.ZenleRoClient;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;

/** Combo drill: every hit has to land with sprint knockback, and you reset your
 * sprint between hits so the next one has it too. In the uppercut style each hit
 * must also land while you're still rising. The HUD shows when your next swing
 * will count, because a hit without knockback ends the combo. */
public final class ComboDrill extends Drill {
    /* Distance on their screen that counts as a hit from far. */
    static final double FAR=3.0;

    /** Game ticks between hits before the combo has simply slipped away. */
    private static final int GAP_TICKS = 40;

    /* The combo bonus that stacks on every hit after the first, so the ladder
     * shows on the board at once: +20 a step, up to five steps. */
    private static final int BONUS_STEP = 20;
    /**
     * The bonus grows by 20 per hit after the first and stops at 100. Combo 1 gives 0, combo 3
     * gives 40, and combo 6 or more gives 100.
     */
    private static final int BONUS_MAX = 5;

    /** Whether this run is the uppercut combo. The whole drill branches on this:
     * off, it is the plain sprint-conversion combo. Fixed when it is built, so
     * the two are separate entries on the board, and a switch to the other drill
     * leaves this one's standing alone. */
    final boolean uppercut = !"free".equals(Config.INSTANCE.comboStyle);

    /* Combo state */
    int combo,bestCombo;
    /* How the hits were landed, and what ended combos. */
    int uppercuts,fromFar,notRising,noSprint,underCharged,hitBack;
    /* Previous hit tick */
    int lastHitTick;
    /* Last hit's reach numbers for the readout */
    double lastReach,lastSeen;

    @Override
    public String name() {
        return uppercut ? "Uppercut combo" : "Combo drill";
    }

    @Override
    public String id() {
        return "combo";
    }

    /* One board per style: the sprint-conversion combo keeps the bare key. */
    @Override
    String key() {
        // A separate key per style keeps the uppercut scores off the plain combo's board.
        return super.key() + (uppercut ? " uppercut" : "");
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
        return uppercut
                ? "Uppercut combo: the ghost fights you, and nobody loses health. Sprint-jump in and hit while you're still rising, from the edge of your reach, then reset your sprint so the next hit keeps it in the combo."
                : "Combo drill: the ghost fights you, and nobody loses health. Keep hitting it with sprint knockback, resetting your sprint between hits, before it can hit you back.";
    }

    @Override
    protected void resetRound() {
        // Every counter returns to zero, so tips and the summary only see this round.
        combo=bestCombo=uppercuts=fromFar=notRising=0;
        noSprint=underCharged=hitBack=lastHitTick=0;
        lastReach=lastSeen=0;
    }

    /** End the streak with a call. The board already shows how long it was,
     * because the summary reads the best combo. */
    private void lose(String note,int color,int score) {
        verdict(note,color,score);
        // Only the current streak is cleared. bestCombo stays, so the summary still shows the best
        // streak.
        combo=0;
    }

    @Override
    protected void perTick(Player player,ArenaGhost ghost) {
        // The combo > 0 check means a lapse is reported once. After that the combo is zero and
        // stays quiet until the next hit.
        if(combo>0&&ticks-lastHitTick>GAP_TICKS)
            lose("It got away: combo over at "+combo,0xFFFFFF55,0);
    }

    @Override
    void onHit(Fight.Swing swing,boolean landed) {
        // Called before the early return, so misses still get their border.
        super.onHit(swing,landed); // the where-did-it-land border
        if(swing==null||!landed) return; // only a connected hit has returned a reach
        var ghost = Arena.ghost();
        lastReach=swing.reach();
        // With no ghost the seen reach is 0, so the hit can never count as from far.
        lastSeen=ghost==null?0:ghost.seenReach();
        // Charge is checked before sprint, so a hit that is both under-charged and unsprinted is
        // scored as under-charged (-25).
        if(swing.charge()<=0.9f) { // under-charged: no knockback
            underCharged++;
            lose(String.format(Locale.ROOT,"Under-charged (%d%%): no knockback, combo over",
                    pct(swing.charge())),0xFFFF5555,-25);
            return;
        }
        if(!swing.sprintHit()) { // no knockback: the combo ends. Say why the sprint was missing
            noSprint++;
            // sprintLost separates held-but-not-reset sprint from not sprinting at all.
            lose(swing.sprintLost()?"No knockback: you held sprint, so it wasn't reset"
                            :"No knockback: you weren't sprinting",0xFFFFFF55,-10);
            return;
        }
        combo++; bestCombo=Math.max(bestCombo,combo);
        lastHitTick=ticks;
        // "From far" is judged by the distance on the ghost's screen, not by your own reach.
        boolean far=lastSeen>=FAR;
        if(far) fromFar++;
        // A touch more for each hit in a row, so the board tracks the streak.
        int stacking=Math.min(combo-1,BONUS_MAX)*BONUS_STEP;
        if(!uppercut) { // sprint-conversion: no rising-hit demand
            verdict(String.format(Locale.ROOT,"Combo %d, from %.2f",
                            combo,swing.reach()),0xFF55FF55,60+(far?25:0)+stacking);
            return;
        }
        // Every hit in the uppercut combo has to be sprint-conversion AND rising.
        if(!swing.rising()) { // knockback but not on the way up: not an uppercut
            notRising++;
            var player=Arena.player();
            verdict(player!=null&&player.onGround()
                            ?"Knockback, but from the ground: jump first"
                            :"Knockback, but past the top of your jump",0xFFFFFF55,15);
            return;
        }
        uppercuts++;
        // In the uppercut style, far is not a separate +25. It is the difference between 100 and
        // 50, and both get the stacking bonus.
        if(far) verdict(String.format(Locale.ROOT,"Uppercut from %.2f, they saw %.2f",
                swing.reach(),lastSeen),0xFF55FF55,100+stacking);
        else verdict(String.format(Locale.ROOT,"Uppercut, but they saw you close (%.2f)",
                lastSeen),0xFFFFFF55,50+stacking);
    }

    @Override
    void onHurt() {
        hitBack++;
        // Every hit taken is counted, but only a live combo is ended and penalised.
        if(combo>0) lose("It hit you: combo over at "+combo,0xFFFF5555,-30);
    }

    /** What's stopping a swing right now, or null when it'd be an uppercut. Same
     * logic the onHit score runs on, just asked before the swing. */
    private static String blocker(Player player) {
        // At or below 0.9 charge the hit has no knockback.
        if(player.getAttackStrengthScale(0.5f)<=0.9f) return "charging";
        if(!ZenleRoClient.FIGHT.sprintReady()) return "reset your sprint";
        if(player.onGround()) return "on the ground: jump";
        // Zero vertical speed, the top of the jump, already counts as not rising.
        if(player.getDeltaMovement().y<=0) return "past the top";
        return null;
    }

    @Override
    public List<Row> rows() {
        LocalPlayer player=Arena.player();

        // The sprint-conversion row shows whether the next hit has knockback;
        // the uppercut row tells you the moment itself.
        Row condition;
        if(uppercut) { // the whole per-hit condition in one line: swing now or not
            // With no player there is no blocker to name, so "-" is shown as a "no".
            String why=player==null?"-":blocker(player);
            condition=new Row(why==null?"Swing now: UPPERCUT":"Swing now: no ("+why+")",
                    why==null?0xFF55FF55:0xFFAAAAAA);
        } else {
            boolean sprinting=ZenleRoClient.FIGHT.sprintReady();
            condition=new Row(sprinting?"Sprinting: yes, the next hit has knockback"
                            :"Sprinting: no, reset it before you hit",
                    sprinting?0xFF55FF55:0xFFFFFF55);
        }
        Row streak=new Row(String.format(Locale.ROOT,"Combo %d \u00b7 best %d \u00b7 it hit you %d",
                combo,bestCombo,hitBack),combo>=3?0xFF55FF55:0xFFFFFFFF);

        // Where the last hit landed, for you and for it.
        Row reach=lastReach==0?new Row("Their view: land a hit to see it",0xFFAAAAAA)
                :new Row(String.format(Locale.ROOT,"Last hit: %.2f for you, %.2f on their screen",
                lastReach,lastSeen),lastSeen>=FAR?0xFF55FF55:0xFFFFFFFF);

        if(!uppercut) return List.of(condition,streak,reach);
        // The bar is uppercuts over hits. It turns green at 60%, and when hits is 0 it stays empty
        // and white, so nothing divides by zero.
        Row up=new Row(String.format(Locale.ROOT,"Uppercuts %d/%d hits \u00b7 from far %d",
                uppercuts,hits,fromFar),hits==0?0:(float)uppercuts/hits,
                hits==0?0xFFFFFFFF:uppercuts>=hits*0.6?0xFF55FF55:0xFFFFFF55);
        return List.of(condition,streak,up,reach);
    }

    @Override
    public String hint() {
        return uppercut
                ? "+100 rising, 3+ on their screen \u00b7 +50 closer \u00b7 +15 knockback \u00b7 -30 it hits you"
                : "+60 sprint knockback \u00b7 +25 from far \u00b7 -30 it hits you";
    }

    @Override
    protected String summary() {
        return uppercut
                ? String.format(Locale.ROOT,
                "best combo %d \u00b7 uppercuts %d/%d hits \u00b7 %d from far \u00b7 it hit you %d",
                bestCombo,uppercuts,hits,fromFar,hitBack)
                : String.format(Locale.ROOT,
                "best combo %d \u00b7 %d from far \u00b7 it hit you %d",
                bestCombo,fromFar,hitBack);
    }

    @Override
    protected List<String> tips() {
        var t=list();
        if(hits==0) {
            t.add("No hits this round. Sprint at the ghost and jump just outside your reach, so you connect on the way up.");
            return t;
        }
        // The dominant mistake first: a hit that isn't on the way up is not an uppercut.
        if(uppercut&&notRising>=Math.max(2,hits/3))
            t.add(notRising+" knockback hits weren't on the way up. Jump a moment before it's in reach, and swing in the first half of the jump.");
        // Then reach: hits that looked close on its screen are getting traded
        if(uppercut&&uppercuts>=3&&fromFar<uppercuts/2)
            t.add("Most uppercuts looked close on its screen. Keep your spacing and jump sooner: at 3 blocks or more on its screen, you're past its reach as it sees you.");
        if(noSprint>=2)
            t.add(noSprint+" hits had no sprint knockback, and each one ended the combo. After a hit, let go of W for a moment and press it again before the next one, in the air too.");
        if(underCharged>=2)
            t.add(underCharged+" hits were under-charged, which ends the combo. The reset and the walk back in give the charge time to fill.");
        if(hitBack>=3)
            t.add("It hit you "+hitBack+" times. Stay at the edge of your reach: when it lands short of you, it can't answer.");
        if(bestCombo>=5)
            t.add("A combo of "+bestCombo+". Try a harder ghost: it comes back faster and strafes more.");
        return t;
    }
}
