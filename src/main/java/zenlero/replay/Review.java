package zenlero.replay;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Picks the costliest moments of a fight for review.
 */
public final class Review {
    public record Moment(int start, int end, int anchor, double cost, String caption) {}

    static final int GAP = 30;     // max ticks between events of one cluster
    static final int BEFORE = 30;  // ticks shown before a moment's start
    static final int AFTER = 10;   // ticks shown after a moment's last event
    static final int MAX_LEN = 80; // longest moment, in ticks

    private Review() {}

    private record Ev(int frame, boolean yours, Replay.Hit hit) {}

    /**
     * Returns up to {@code n} non-overlapping moments, costliest first when
     * picking, sorted by start.
     */
    public static List<Moment> worst(Replay r, int n) {
        // This is the highest frame index, or 0 when there are no frames.
        int last = Math.max(0, r.frames.size() - 1);
        List<Replay.Miss> ms = new ArrayList<>();
        Set<Integer> openers = new HashSet<>(); // frames of clicks that landed into invulnerability
        for (Replay.Miss m : r.misses) {
            // Landed invulnerability clicks stay in the miss list, and their frames are
            // remembered.
            if (m.hit() && "charge".equals(m.kind())) continue; // landed under-charged clicks are skipped
            if (m.hit() && "invuln".equals(m.kind())) openers.add(m.frame());
            ms.add(m);
        }
        ms.sort(Comparator.comparingInt(Replay.Miss::frame));

        // Marked hits are left out.
        List<Ev> evs = new ArrayList<>();
        for (Replay.Hit h : r.hits) {
            if (h.mark() != null) continue;
            // Our hit on the frame of a landed invulnerability click is dropped, because that
            // click is already kept as a miss.
            if (h.attacker() == 0 && openers.contains(h.frame())) continue; // already counted as the invulnerability click
            evs.add(new Ev(h.frame(), h.attacker() == 0, h));
        }
        evs.sort(Comparator.comparingInt(Ev::frame));

        List<Moment> moments = new ArrayList<>();
        Set<Replay.Miss> assigned = new HashSet<>();
        // Events chain into one cluster while each lands within GAP of the one before. Frames 10,
        // 35 and 70 give clusters {10, 35} and {70}. Only runs of their hits become moments here.
        for (int i = 0; i < evs.size();) { // clusters of close events, split into runs by side
            int j = i;
            while (j + 1 < evs.size() && evs.get(j + 1).frame() - evs.get(j).frame() <= GAP) j++;
            int s = i;
            while (s <= j) {
                int e = s;
                while (e + 1 <= j && evs.get(e + 1).yours() == evs.get(s).yours()) e++;
                if (!evs.get(s).yours()) moments.add(theirRun(evs, ms, assigned, i, s, e, last));
                s = e + 1;
            }
            i = j + 1;
        }
        for (Replay.Miss m : ms) { // misses not tied to a run are standalone moments
            if (assigned.contains(m)) continue;
            Moment mm = miss(evs, m, last);
            if (mm != null) moments.add(mm);
        }

        // Costliest first, with ties going to the earlier anchor.
        moments.sort(Comparator.comparingDouble(Moment::cost).reversed()
            .thenComparingInt(Moment::anchor));
        List<Moment> out = new ArrayList<>();
        for (Moment m : moments) {
            // An n of zero or less yields an empty list.
            if (out.size() >= n) break;
            // Ends are inclusive, so a window that starts on the tick another ends counts as
            // overlapping. Such a later pick is dropped, not trimmed.
            if (out.stream().anyMatch(k -> m.start() <= k.end() && k.start() <= m.end())) continue;
            out.add(m);
        }
        out.sort(Comparator.comparingInt(Moment::start));
        return out;
    }

    /** A run of consecutive enemy hits, as one moment. */
    private static Moment theirRun(List<Ev> evs, List<Replay.Miss> ms, Set<Replay.Miss> assigned,
                                   int clusterStart, int s, int e, int last) {
        int n = e - s + 1;
        int first = evs.get(s).frame();
        // A previous event counts only inside the same cluster. A run that opens a cluster has
        // none.
        Ev before = s > clusterStart ? evs.get(s - 1) : null;
        int dropped = 0; // our consecutive hits right before their run
        for (int k = s - 1; k >= clusterStart && evs.get(k).yours(); k--) dropped++;
        int jumpless = 0;
        for (int k = s; k <= e; k++) if ("none".equals(evs.get(k).hit().jump())) jumpless++;

        // Our first unassigned miss between the previous event and their first hit.
        int window = before != null ? before.frame() : first - GAP;
        Replay.Miss fault = null;
        // Misses are sorted, so the earliest eligible one is taken. Assigning it stops a later
        // run, or the standalone pass, from using it again.
        for (Replay.Miss m : ms)
            if (m.frame() > window && m.frame() <= first && !assigned.contains(m)) { fault = m; break; }
        // With no earlier event in the cluster, this pass also accepts a miss exactly GAP ticks
        // before their first hit.
        if (fault == null && before == null)
            for (Replay.Miss m : ms)
                if (m.frame() >= first - GAP && m.frame() <= first && !assigned.contains(m)) { fault = m; break; }

        String reason = null;
        int anchor = first;
        if (fault != null) {
            assigned.add(fault);
            reason = missWords(fault);
            anchor = fault.frame();
        } else if (before != null) { // name a reason only if our previous hit shows one
            Replay.Hit p = before.hit();
            anchor = p.frame();
            // A charge of 0 gives no under-charge reason. Only values above 0 and up to 0.9 do.
            if (p.charge() > 0f && p.charge() <= 0.9)
                reason = String.format(Locale.ROOT, "Under-charged hit: %d%% charge",
                    Math.round(p.charge() * 100f));
            else if (!p.sprint() && !spear(p))
                reason = "Your hit had no sprint knockback (you lost sprint)";
        }
        int dt = first - anchor;
        // Only an anchor before their first hit adds a delay, such as " 1 tick later" or " 5 ticks
        // later".
        String later = dt <= 0 ? "" : " " + dt + (dt == 1 ? " tick" : " ticks") + " later";
        String text;
        if (n >= 2) {
            String lead;
            if (reason != null) lead = lower(reason);
            else if (before != null) lead = "they hit straight back through your hit";
            else lead = "they landed first";
            text = String.format(Locale.ROOT, "Their combo started (%d hits): %s", n, lead)
                + (jumpless > 0 ? String.format(Locale.ROOT, " \u00b7 no jump reset on %d of them", jumpless) : "");
        } else if (reason != null) {
            text = reason + " \u2014 they " + (before != null ? "hit back" : "hit first") + later;
        } else {
            text = before != null ? "They hit straight back through your hit" + later : "They landed the first hit";
        }
        if (jumpless > 0 && n < 2) text += " \u00b7 no jump reset";
        // Cost is one per hit, plus 1 when two or more of our hits came right before the run, plus
        // 0.5 with a reason. Three hits after our 2-hit combo, with a reason, cost 4.5.
        double cost = n + ((dropped >= 2) ? 1 : 0) + (reason != null ? 0.5 : 0.0);
        // The last hit counted is capped at 20 ticks after their first, and the end never falls
        // before the anchor. First hit 100 and last hit 130 end at 130 once AFTER is added.
        int end = Math.max(anchor, Math.min(evs.get(e).frame(), first + 20)) + AFTER;
        // The anchor can precede their first hit, so the window starts at the earlier of the two.
        return window(Math.min(anchor, first), end, anchor, cost, text, last);
    }

    /**
     * A miss not tied to one of their runs, costed by what they landed after it.
     */
    private static Moment miss(List<Ev> evs, Replay.Miss m, int last) {
        int n = 0, extendEnd = m.frame();
        boolean chained = false, ourComboEnded = false;
        Ev prev = null;
        for (Ev e : evs) if (e.frame() <= m.frame()) prev = e;
        // Their hits after the miss are counted while each lands within GAP of the previous one.
        // Our next hit stops the count.
        for (Ev e : evs) {
            if (e.frame() <= m.frame()) continue;
            if (e.frame() - extendEnd > GAP || e.yours()) break;
            n++;
            extendEnd = e.frame();
        }
        if (prev != null && m.frame() - prev.frame() <= GAP) {
            if (!prev.yours()) chained = n > 0; // they were already comboing us
            else if (n == 0) ourComboEnded = true; // our combo died on our own whiff
        }
        // A miss costs 0.75 per hit they landed after it, so two hits give 1.5. It costs 0.5 when
        // our own combo ended on it, and 0.25 otherwise.
        double cost = n > 0 ? 0.75 * n : ourComboEnded ? 0.5 : 0.25;
        String text = missWords(m)
            + (chained ? String.format(Locale.ROOT, " \u2014 while they comboed you; they landed %d more", n)
            : n > 0 ? String.format(Locale.ROOT, " \u2014 they landed %d after it", n)
            : ourComboEnded ? " \u2014 your combo ended there" : "");
        // The follow-up counted is capped at 30 ticks past the miss.
        int end = Math.max(m.frame(), Math.min(extendEnd, m.frame() + 30)) + AFTER;
        return window(m.frame(), end, m.frame(), cost, text, last);
    }

    private static Moment window(int start, int end, int anchor, double cost, String caption, int last) {
        // Start 20, end 200 and last 500 give a window from 0 to 80. The end never falls below the
        // start, even when last is smaller.
        int s = Math.max(0, start - BEFORE);
        end = Math.min(last, Math.min(end, s + MAX_LEN));
        return new Moment(s, Math.max(s, end), anchor, cost, caption);
    }

    static String missWords(Replay.Miss m) {
        return switch (m.kind()) {
            case "charge" -> String.format(Locale.ROOT, "Under-charged click (%d%% charge)",
                Math.round(m.amount() * 100.0));
            case "invuln" -> "Clicked into their invulnerability (did nothing)";
            case "locked" -> "Clicked in the lockout after a whiff (did nothing)";
            default -> "Missed: " + m.text();
        };
    }

    /** Lower-cases the first character. */
    private static String lower(String s) {
        return s.isEmpty() ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    /** Spear attacks are recognised from the hit text. */
    private static boolean spear(Replay.Hit h) {
        // A hit without text never counts as a spear attack.
        return h.text() != null && (h.text().startsWith("jab ") || h.text().startsWith("charge "));
    }
}
