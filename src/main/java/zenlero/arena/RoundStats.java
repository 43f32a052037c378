/*
 * Accumulates one round's combat counts through hit(), then turns them into HUD text and a
 * coaching tip. hit() sorts each landed hit by who dealt it and who took it. Every hit updates
 * damage totals, combos and reach sums, and player swings also update the swing-kind counters.
 * headline, brief and summary read those fields plus the time elapsed since started. reset()
 * zeroes everything and restarts the clock, so it has to run when a round begins. tip() checks its
 * cases in a fixed order and returns the first match.
 */
package zenlero.arena;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import zenlero.Fight;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Per-round bookkeeping and the HUD line. Hit kinds (full charge, crit, sprint
 * knockback) come from the Fight's swing, reach from where the hit connected,
 * combos from the hits both ways.
 */
public final class RoundStats {

    /**
     * Landed-hit counts in both directions; crits, sprintHits and fullHits only rise on player
     * hits that carry a non-null swing.
     */
    int yourHits, ghostHits, crits, sprintHits, fullHits;
    /**
     * Each side's combo counts its consecutive hits and drops to zero when the other side lands
     * one; the best values keep the peak.
     */
    int combo, bestCombo, ghostCombo, ghostBestCombo;
    int smashes, heavy;
    /**
     * lost sums swing.lost() over the player's hits, while dealt and taken also take damage
     * reported with byPlayer false.
     */
    float dealt, taken, lost;
    float smashDamage;
    /**
     * Running sums, divided by the matching hit count in summary to get averages.
     */
    double yourReach, ghostReach;
    /**
     * Wall-clock start in milliseconds; every elapsed time shown is now minus this.
     */
    long started = System.currentTimeMillis();

    /**
     * Without this, counts and the clock would carry over from the previous round.
     */
    void reset() {
        combo = bestCombo = ghostCombo = ghostBestCombo = 0;
        yourHits = ghostHits = crits = sprintHits = fullHits = 0;
        smashes = heavy = 0;
        dealt = taken = lost = smashDamage = 0;
        yourReach = ghostReach = 0;
        started = System.currentTimeMillis();
    }

    /**
     * With byPlayer false only the damage totals change: no hit count, combo or reach. Otherwise a
     * hit on an ArenaGhost is the player's, and any other target means the ghost hit the player.
     */
    void hit(LivingEntity target, Entity puncher, float appliedDamage, boolean byPlayer,
            Fight.Swing swing) {
        if (!byPlayer) {
            if (target instanceof ArenaGhost) dealt += appliedDamage;
            else taken += appliedDamage;
            return;
        }
        if (target instanceof ArenaGhost) {
            yourHits++;
            dealt += appliedDamage;
            combo++;
            bestCombo = Math.max(bestCombo, combo);
            // A player hit ends the ghost's streak, the mirror of the reset in the other branch.
            ghostCombo = 0;
            if (swing != null) {
                if (swing.crit()) crits++;
                if (swing.sprintHit()) sprintHits++;
                // Strictly above 0.9, so a swing charged exactly to 0.9 does not count as full.
                if (swing.charge() > 0.9f) fullHits++;
                if (swing.smash()) {
                    smashes++;
                    smashDamage += appliedDamage;
                    // heavy counts only smashes whose fall strictly exceeds ArenaMace.HEAVY_FALL.
                    if (swing.fall() > ArenaMace.HEAVY_FALL) heavy++;
                }
                lost += swing.lost();
                yourReach += swing.reach();
            }
        } else {
            ghostHits++;
            taken += appliedDamage;
            ghostCombo++;
            ghostBestCombo = Math.max(ghostBestCombo, ghostCombo);
            combo = 0;
            // Ghost reach is the distance from the striking eye to the nearest point of the
            // player's bounding box; distanceToSqr is squared, hence the sqrt. A SparFoe is
            // measured from its reported strike eye.
            if (puncher != null) {
                Vec3 eye = puncher instanceof SparFoe foe ? foe.strikeEye()
                        : puncher.getEyePosition();
                ghostReach += Math.sqrt(target.getBoundingBox().distanceToSqr(eye));
            }
        }
    }

    /** The HUD line: result, time, hits, damage exchanged. */
    String headline(boolean won) {
        return headline(won, null);
    }

    /** The HUD line against "opponent", or the ghost when null. */
    String headline(boolean won, String opponent) {
        // Elapsed time is shown to one decimal, e.g. 12345 ms gives "12.3 s"; the § codes switch
        // text colours.
        return String.format(Locale.ROOT,
                " %s in %.1f s · hits you §f%d§7 / %s §f%d§7 · damage dealt §f%.1f§7 / taken §f%.1f",
                won ? "§aWon§7" : "§cLost§7",
                (System.currentTimeMillis() - started) / 1000.0, yourHits,
                opponent == null ? "ghost" : opponent, ghostHits, dealt, taken);
    }

    /** One-line recap with the score. */
    String brief(boolean won, int yourScore, int ghostScore, String spar) {
        // spar is appended as-is right after the taken damage, so it must bring its own spacing.
        return String.format(Locale.ROOT,
                "§bZenleRo %s §f%d-%d§7 in %.1f s · hits §f%d§7/§f%d§7 · damage §f%.1f§7/§f%.1f%s",
                won ? "§aWon" : "§cLost", yourScore, ghostScore,
                (System.currentTimeMillis() - started) / 1000.0,
                yourHits, ghostHits, dealt, taken, spar);
    }

    /** End-of-round summary plus the coaching tip, if there is one. */
    List<String> summary(boolean won) {
        return summary(won, null);
    }

    /** The same, with the opponent's name swapped in for "ghost". */
    List<String> summary(boolean won, String opponent) {
        List<String> lines = new ArrayList<>();
        lines.add(headline(won, opponent));
        // Each average is 0 when there are no hits. For example, yourReach 8.4 over 3 hits shows
        // 2.80. The smashes part appears only when at least one smash landed.
        lines.add(String.format(Locale.ROOT,
                " Your hits: full charge %d · crits %d · sprint KB %d · best combo %d"
                        + " · lost to charge %.1f · avg reach %.2f (%s's %.2f, best combo %d)%s",
                fullHits, crits, sprintHits, bestCombo, lost,
                yourHits == 0 ? 0 : yourReach / yourHits,
                opponent == null ? "ghost" : opponent,
                ghostHits == 0 ? 0 : ghostReach / ghostHits, ghostBestCombo,
                smashes > 0 ? " · smashes " + smashes : ""));
        // The tip line is added only when tip() returns non-null, so the summary has two or three
        // lines.
        String tipText = tip(opponent);
        if (tipText != null) lines.add(" §e➤ §r" + tipText);
        return lines;
    }

    /** One concrete improvement tied to what actually happened, or null. */
    String tip() {
        return tip(null);
    }

    /** The tip, naming the opponent when one is given. */
    String tip(String opponent) {
        // Against a cheating ghost tactics don't help: advise holding W and jump-resetting.
        if (opponent == null && Arena.ghostCheats())
            return "They're hitting from past their weapon's reach or cheating, so tactics"
                    + " won't win this. Hold W the whole time and jump-reset: jump the"
                    + " moment each of their hits lands, so you take almost no knockback"
                    + " and stay in the trade.";
        // Needs at least 3 player hits. With 5 hits and 3 full, 3 < 3.5, so the tip reports 2
        // under-charged hits.
        if (yourHits >= 3 && fullHits < yourHits * 0.7)
            return String.format(Locale.ROOT,
                    "%d of your hits were under-charged (%.1f damage lost). Fewer, full hits win trades.",
                    yourHits - fullHits, lost);
        // yourHits / 3 is integer division, so with 5 hits the limit is 1 and the tip fires only
        // with zero sprint hits; with 6 hits the limit is 2.
        if (yourHits >= 3 && sprintHits < yourHits / 3)
            return opponent == null
                    ? "Few of your hits had sprint knockback, so the ghost kept trading."
                    + " W-tap between hits (try /zenlero arena wtap)."
                    : "Few of your hits had sprint knockback, so " + opponent
                    + " kept trading. W-tap between hits (the W-tap drill trains it,"
                    + " after the spar).";
        // Reached only when the charge and sprint checks pass, and it does not depend on the
        // player's hit count.
        if (ghostBestCombo >= 3)
            return opponent == null
                    ? "The ghost combo'd you " + ghostBestCombo + " hits in a row. Strafe out"
                    + " of its line, or hit back as it comes in."
                    : opponent + " combo'd you " + ghostBestCombo + " hits in a row."
                    + " Strafe out of their line, or hit back as they come in.";
        // Fires only when the player is ahead on hits yet landed no crit.
        if (yourHits >= 3 && crits == 0 && ghostHits < yourHits)
            return opponent == null
                    ? "No crits. When you're ahead, a jump crit ends the round faster"
                    + " (try /zenlero arena crit)."
                    : "No crits. When you're ahead, a jump crit ends the round faster"
                    + " (the crit drill trains it, after the spar).";
        return null;
    }
}
