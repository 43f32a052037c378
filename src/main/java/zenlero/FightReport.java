/*
 * Builds a report of how one Fight went for the player and later turns the stored JSON back into
 * display lines. The factory merges your swings and their incoming hits into one time-ordered
 * list. It cuts that list into exchanges wherever neighbouring events are more than GAP_MS apart.
 * Inside each exchange, every run of two or more events from the same side is a combo, and the
 * reason it ended is classified. write serialises those counts and the exchange tape together with
 * lag, frame-rate and spacing stats read straight from the Fight. The static *Line methods read
 * only the written JSON, so they need no Fight.
 */
package zenlero;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * What the fight was like for YOU: your combos on them and their combos on you, an exchange tape of the duel,
 * lag diagnosis, and reach-spacing stats.
 */
public final class FightReport {
    private FightReport() {}

    /**
     * Largest gap between neighbouring events that keeps them in one exchange; it is also the
     * window after the last hit of a combo that nothing answered.
     */
    static final long GAP_MS = 1500;
    /**
     * Window after your last hit in which a charge or invuln miss counts as attached to that hit
     * rather than as a later miss.
     */
    static final long ATTACHED_MS = 30;
    static final long RESET_MS = 60;
    /**
     * Margin added to a reach before a distance sample counts as out of range.
     */
    static final double AWAY = 0.3;
    static final double THEIR_REACH = 3.0;
    static final double HUG = 2.0;
    static final double EDGE = 0.2;
    static final double SPACING_MAX = 6.0;
    /**
     * Lag thresholds used only by write to fill lagWhy.
     */
    static final float LAG_TPS_AVG = 18.0f;
    static final float LAG_TPS_MIN = 15.0f;
    static final int LAG_UNCONFIRMED = 3;
    static final int LAG_SWING_MS = 200;
    static final int LAG_TAB_SWING_MS = 150;
    static final double LAG_UNCONFIRMED_SHARE = 0.25;

    /**
     * s holds the swing for your events and is null for incoming ones, so s() is only read after
     * yours() is checked.
     */
    private record Ev(long t, boolean yours, Fight.Swing s) {}

    /**
     * Counts keyed by end label; LinkedHashMap keeps the order labels were first seen, and that
     * order carries into the JSON.
     */
    private final Map<String, Integer> yourEnds = new LinkedHashMap<>();
    private final Map<String, Integer> theirEnds = new LinkedHashMap<>();
    /**
     * Only filled for your combos that ended as "miss", keyed by the miss's own label.
     */
    private final Map<String, Integer> missKinds = new LinkedHashMap<>();
    private int yourCombos, yourBest, theirCombos, theirBest;
    /**
     * Exchange tape with two characters per exchange: Y or T for who landed first, then +, - or =
     * for whether you had more, fewer or the same number of events.
     */
    private final StringBuilder ex = new StringBuilder();

    public static FightReport of(Fight f) {
        FightReport r = new FightReport();
        List<Ev> evs = new ArrayList<>();
        for (Fight.Swing s : f.swings) evs.add(new Ev(s.time(), true, s));
        for (Fight.Incoming i : f.incoming) evs.add(new Ev(i.time(), false, null));
        // List.sort is stable, so a swing and an incoming hit with the same time keep swings
        // first.
        evs.sort((x, y) -> Long.compare(x.t(), y.t()));
        int n = evs.size();
        int i = 0;
        while (i < n) {
            // j grows while each gap to the next event is within GAP_MS, so gaps are measured
            // between neighbours and not from the start: events at 0, 1400 and 2800 form one
            // exchange.
            int j = i;
            while (j + 1 < n && evs.get(j + 1).t() - evs.get(j).t() <= GAP_MS) j++;
            int y = 0, o = 0;
            for (int k = i; k <= j; k++) { if (evs.get(k).yours) y++; else o++; }
            // For your, your, their the tape gets "Y+", since y=2 beats o=1.
            r.ex.append(evs.get(i).yours ? 'Y' : 'T').append(y > o ? '+' : y < o ? '-' : '=');
            int a = i;
            while (a <= j) {
                // b moves to the last event in the run of events from the same side that starts at
                // a.
                int b = a;
                while (b + 1 <= j && evs.get(b + 1).yours() == evs.get(a).yours()) b++;
                int len = b - a + 1;
                // A single hit is not a combo; only runs of two or more are counted.
                if (len >= 2) {
                    // bounded means the other side acted later in this exchange, and the combo
                    // ends at that event. Otherwise the end window runs GAP_MS past the last hit.
                    boolean bounded = b < j;
                    long last = evs.get(b).t();
                    long end = bounded ? evs.get(b + 1).t() : last + GAP_MS;
                    if (evs.get(a).yours()) {
                        r.yourCombos++;
                        r.yourBest = Math.max(r.yourBest, len);
                        r.yourEnds.merge(r.yourEnd(f, evs.get(b).s(), end, bounded), 1, Integer::sum);
                    } else {
                        r.theirCombos++;
                        r.theirBest = Math.max(r.theirBest, len);
                        // Their combo ends as hitback if you answered within the exchange, as
                        // range if you were seen beyond THEIR_REACH plus AWAY before the window
                        // closed, and as stopped otherwise.
                        r.theirEnds.merge(bounded ? "hitback" : away(f, last, end, THEIR_REACH) ? "range" : "stopped", 1, Integer::sum);
                    }
                }
                a = b + 1;
            }
            i = j + 1;
        }
        return r;
    }

    /**
     * The checks run in priority order: a miss in the end window wins first; an unanswered combo
     * is judged by distance against the last swing's own range; then come an attached miss, a low
     * charge, a jump reset, and finally sprint knockback.
     */
    private String yourEnd(Fight f, Fight.Swing last, long end, boolean bounded) {
        Fight.Miss miss = firstMiss(f, last.time(), end);
        if (miss != null) {
            String k = switch (miss.kind()) {
                case "charge" -> "charge";
                case "reach", "tooclose" -> "range";
                case "invuln" -> "invuln";
                default -> "miss";
            };
            // Only kinds that fall to the default are tallied here, by label, so comboTip can name
            // the most common one.
            if (k.equals("miss")) missKinds.merge(miss.label(), 1, Integer::sum);
            return k;
        }
        if (!bounded) return away(f, last.time(), end, last.range()) ? "range" : "stopped";
        String attached = attached(f, last);
        if (attached != null) return attached;
        // A charge of 0.9 or below counts as under-charged.
        if (last.charge() <= 0.9) return "charge";
        // A reset hit counts when it is within RESET_MS of the last swing on either side.
        for (long r : f.resetHits) if (Math.abs(r - last.time()) <= RESET_MS) return "jumpreset";
        // A sprint hit, or a weapon whose name starts with "spear", ends as hitback; any other
        // last hit ends as "sprint".
        return last.sprintHit() || last.weapon().startsWith("spear") ? "hitback" : "sprint";
    }

    /**
     * Returns the first miss in f.misses order whose time falls in [from, end]. Charge and invuln
     * misses within ATTACHED_MS of from are skipped, so a charge miss 20 ms after the swing is
     * left to attached instead.
     */
    private static Fight.Miss firstMiss(Fight f, long from, long end) {
        for (var m : f.misses) if (m.time() >= from && m.time() <= end
                && ((!"charge".equals(m.kind()) && !"invuln".equals(m.kind())) || m.time() - from > ATTACHED_MS)) return m;
        return null;
    }

    /**
     * Returns "charge" or "invuln" for such a miss 0 to ATTACHED_MS ms after the swing, or null if
     * none. It is reached only when firstMiss found nothing.
     */
    private static String attached(Fight f, Fight.Swing last) {
        for (var m : f.misses) {
            long d = m.time() - last.time();
            if (d < 0 || d > ATTACHED_MS) continue;
            if ("charge".equals(m.kind()) || "invuln".equals(m.kind())) return m.kind();
        }
        return null;
    }

    private static boolean away(Fight f, long from, long end, double reach) {
        // A spot counts only if it falls after from and no later than end, and its distance
        // exceeds reach plus AWAY. With reach 3.0 that needs more than 3.3.
        for (var s : f.spots)
            if (s.time() > from && s.time() <= end && s.dist() > reach + AWAY) return true;
        return false;
    }

    /** The end that costs the most combos with a fixable fix, for the coaching engine. Null when there's nothing actionable. */
    static String comboTip(Fight f) {
        // Builds a full report just to read the end counts; the tape and other state are thrown
        // away.
        FightReport r = of(f);
        // "stopped" is left out of the top pick because no advice is written for it.
        if (r.yourCombos < 3) return null; // need enough chains for a pattern
        var top = r.yourEnds.entrySet().stream().filter(e -> !e.getKey().equals("stopped"))
            .max(Map.Entry.comparingByValue()).orElse(null);
        // The top cause needs at least 2 combos and 40% of them: with 5 combos, 2 passes because 5
        // * 0.4 is exactly 2.0.
        if (top == null || top.getValue() < 2 || top.getValue() < r.yourCombos * 0.4) return null; // need a dominant cause
        int n = top.getValue(), c = r.yourCombos;
        // don't shadow what the charge/miss rules already say
        if ((top.getKey().equals("charge") && f.chargeTip() != null)
            || (top.getKey().equals("miss") && f.missTip() != null)) return null;
        return switch (top.getKey()) {
            case "hitback" -> String.format(Locale.ROOT, "%d of your %d combos ended with them hitting straight back through full sprint hits. Strafe to one side after each hit so their counter-swing has to find you.", n, c);
            case "sprint" -> String.format(Locale.ROOT, "%d of your %d combos ended on a hit with no sprint knockback, so they stayed in reach and hit back. W-tap between hits so every hit pushes them.", n, c);
            case "range" -> String.format(Locale.ROOT, "%d of your %d combos ended with them knocked out of your reach. Sprint after them right after each hit so the next one lands.", n, c);
            case "charge" -> String.format(Locale.ROOT, "%d of your %d combos ended on an under-charged click. Even mid-combo, wait the full %.2f s between swings.", n, c, Fight.attackDelay());
            case "miss" -> {
                // The most frequent miss label among your miss-ended combos, or "none" if nothing
                // was tallied.
                String main = r.missKinds.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse("none");
                yield String.format(Locale.ROOT, "%d of your %d combos ended on a miss (mostly %s). Keep your crosshair on them as they fly back.", n, c, Fight.Miss.words(main));
            }
            case "invuln" -> String.format(Locale.ROOT, "%d of your %d combos ended on a click into their invulnerability. Wait for the red flash to end before the next swing.", n, c);
            case "jumpreset" -> String.format(Locale.ROOT, "%d of your %d combos ended when they jump-reset your hit and stayed close. Step back as they jump and hit them as they land.", n, c);
            default -> null;
        };
    }

    void write(JsonObject o, Fight f) {
        // Their combos carry an empty miss map, so their JSON never has "misses".
        o.add("combos", combos(yourCombos, yourBest, yourEnds, missKinds));
        o.add("theirCombos", combos(theirCombos, theirBest, theirEnds, Map.of()));
        o.addProperty("ex", ex.toString());
        // Lag stats are skipped entirely when f.inArena is set.
        if (!f.inArena) {
            JsonObject lag = new JsonObject();
            List<String> why = new ArrayList<>();
            if (!f.tpsSamples.isEmpty()) {
                double tavg = f.tpsSamples.stream().mapToDouble(Float::doubleValue).average().orElse(0);
                double tmin = f.tpsSamples.stream().mapToDouble(Float::doubleValue).min().orElse(0);
                lag.addProperty("tpsAvg", round1(tavg));
                lag.addProperty("tpsMin", round1(tmin));
                // TPS flags lag only with at least 3 samples, and only when the average is below
                // 18 or the lowest sample is below 15.
                if (f.tpsSamples.size() >= 3 && (tavg < LAG_TPS_AVG || tmin < LAG_TPS_MIN))
                    why.add(String.format(Locale.ROOT, "server at %.1f TPS (low %.1f)", tavg, tmin));
            }
            if (!f.answerMs.isEmpty()) {
                int mn = f.answerMs.stream().mapToInt(Integer::intValue).min().orElse(0);
                int mx = f.answerMs.stream().mapToInt(Integer::intValue).max().orElse(0);
                lag.addProperty("ansMin", mn);
                lag.addProperty("ansMax", mx);
                // Hit answers flag lag only with at least 4 of them and a spread of 200 ms or more
                // between the fastest and slowest.
                if (f.answerMs.size() >= 4 && mx - mn >= LAG_SWING_MS)
                    why.add("hit answers swung " + mn + "-" + mx + " ms");
            }
            if (!f.tabPings.isEmpty()) {
                int mn = f.tabPings.stream().mapToInt(Integer::intValue).min().orElse(0);
                int mx = f.tabPings.stream().mapToInt(Integer::intValue).max().orElse(0);
                lag.addProperty("pingMin", mn);
                lag.addProperty("pingMax", mx);
                // Tab ping flags lag on a spread of 150 ms or more, with no minimum sample count.
                if (mx - mn >= LAG_TAB_SWING_MS) why.add("ping swung " + mn + "-" + mx + " ms");
            }
            if (f.confirmable > 0) {
                lag.addProperty("confirmable", f.confirmable);
                lag.addProperty("unconfirmed", f.unconfirmed);
                // With 10 confirmable and 3 unconfirmed hits this flags, because 3 reaches
                // LAG_UNCONFIRMED and 3 is at least 10 * 0.25 = 2.5.
                if (f.unconfirmed >= LAG_UNCONFIRMED && f.unconfirmed >= f.confirmable * LAG_UNCONFIRMED_SHARE)
                    why.add(f.unconfirmed + " of " + f.confirmable + " full-charge hits never confirmed");
            }
            // "lag" is written whenever any stat was collected, but "laggy" and "lagWhy" only when
            // some threshold was crossed.
            if (lag.size() > 0) o.add("lag", lag);
            if (!why.isEmpty()) {
                o.addProperty("laggy", true);
                o.addProperty("lagWhy", String.join(", ", why));
            }
        }
        // your client's own frame rate
        if (!f.fpsSamples.isEmpty()) {
            JsonObject fps = new JsonObject();
            fps.addProperty("avg", (int) Math.round(f.fpsSamples.stream().mapToInt(Integer::intValue).average().orElse(0)));
            fps.addProperty("min", f.fpsSamples.stream().mapToInt(Integer::intValue).min().orElse(0));
            o.add("fps", fps);
        }
        // reach spacing: counts ticks by distance band, plus how many in-reach ticks had the crosshair on them
        int hug = 0, mid = 0, edge = 0, far = 0, inRange = 0, onTarget = 0;
        // Samples farther than SPACING_MAX never enter the bands or the in-reach count.
        for (var s : f.spots) {
            if (s.dist() > SPACING_MAX) continue; // too far apart to count as spacing
            // Bands are checked in order, so anything under HUG counts as hugging even when its
            // outer reach is smaller. Beyond outer is far, within EDGE of outer is edge, and the
            // rest is mid.
            if (s.dist() < HUG) hug++;
            else if (s.dist() > s.outer()) far++;
            else if (s.dist() >= s.outer() - EDGE) edge++;
            else mid++;
            // inRange includes hug and edge samples, since it checks only dist against outer.
            if (s.dist() <= s.outer()) { inRange++; if (s.on()) onTarget++; }
        }
        int total = hug + mid + edge + far;
        // Stats are written only from 20 counted ticks up; secs is ticks / 20, so 130 ticks gives
        // 6.5.
        if (total >= 20) {
            JsonObject sp = new JsonObject();
            sp.addProperty("secs", round1(total / 20.0));
            sp.addProperty("hug", round3(hug / (double) total));
            sp.addProperty("mid", round3(mid / (double) total));
            sp.addProperty("edge", round3(edge / (double) total));
            sp.addProperty("far", round3(far / (double) total));
            sp.addProperty("inRange", round1(inRange / 20.0));
            if (inRange > 0) sp.addProperty("onTarget", round3(onTarget / (double) inRange));
            // average reach your hits and their hits came from
            if (!f.swings.isEmpty())
                sp.addProperty("yours", round2(f.swings.stream().mapToDouble(Fight.Swing::reach).average().orElse(0)));
            // Hit reach averages cover every swing and incoming hit, not just the ones in the
            // counted ticks.
            if (!f.incoming.isEmpty())
                sp.addProperty("theirs", round2(f.incoming.stream().mapToDouble(Fight.Incoming::reach).average().orElse(0)));
            o.add("spacing", sp);
        }
    }

    /**
     * best is omitted when there were no combos, and ends and misses are omitted when empty.
     * Readers must check for each key with has.
     */
    private static JsonObject combos(int n, int best, Map<String, Integer> ends, Map<String, Integer> misses) {
        JsonObject c = new JsonObject();
        c.addProperty("n", n);
        if (n > 0) c.addProperty("best", best);
        JsonObject e = new JsonObject();
        ends.forEach(e::addProperty);
        if (e.size() > 0) c.add("ends", e);
        JsonObject mk = new JsonObject();
        misses.forEach(mk::addProperty);
        if (mk.size() > 0) c.add("misses", mk);
        return c;
    }

    static double round1(double d) {
        // Rounds half up to one decimal: 18.46 becomes 184.6, then 185, then 18.5.
        return Math.round(d * 10) / 10.0;
    }

    static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static double round3(double d) {
        return Math.round(d * 1000) / 1000.0;
    }

    // ---- display-time formatters over the stored fields ----

    static String endWords(String k, boolean yours) {
        // yours flips the viewpoint for range, hitback and stopped, since their combos end from
        // your side. Unknown keys are shown as they are.
        return switch (k) {
            case "sprint" -> "lost sprint";
            case "range" -> yours ? "out of range" : "you got out of range";
            case "charge" -> "under-charged click";
            case "miss" -> "missed";
            case "invuln" -> "into their invulnerability";
            case "hitback" -> yours ? "they hit back" : "you hit back";
            case "jumpreset" -> "they jump-reset";
            case "stopped" -> yours ? "it stopped" : "it just stopped";
            default -> k;
        };
    }

    static String comboLine(JsonObject o, boolean yours) {
        String key = yours ? "combos" : "theirCombos";
        // Returns null when the record has no such key, so callers skip the line.
        if (!o.has(key)) return null;
        JsonObject c = o.getAsJsonObject(key);
        int n = (int) HistoryScreen.num(c, "n");
        String who = yours ? "Your combos (2+ hits)" : "Their combos on you";
        if (n == 0) return who + ": none";
        StringBuilder s = new StringBuilder(String.format(Locale.ROOT, "%s: %d, longest %d", who, n, (int) HistoryScreen.num(c, "best")));
        if (c.has("ends"))
            s.append(" · ended: ").append(counts(c.getAsJsonObject("ends"), k -> endWords(k, yours)));
        if (c.has("misses"))
            s.append(" (misses: ").append(counts(c.getAsJsonObject("misses"), Fight.Miss::words)).append(")");
        return s.toString();
    }

    /**
     * Lists entries by count, highest first. List.sort is stable, so ties keep the JSON's key
     * order.
     */
    private static String counts(JsonObject o, Function<String, String> word) {
        List<String> parts = new ArrayList<>();
        List<Map.Entry<String, JsonElement>> e = new ArrayList<>(o.entrySet());
        e.sort((a, b) -> Integer.compare(b.getValue().getAsInt(), a.getValue().getAsInt()));
        for (var x : e) parts.add(word.apply(x.getKey()) + " " + x.getValue().getAsInt());
        return String.join(", ", parts);
    }

    static String exchangeLine(JsonObject o) {
        String ex = HistoryScreen.str(o, "ex");
        // Fewer than two characters means no complete exchange, so nothing is shown.
        if (ex.length() < 2) return null;
        int n = ex.length() / 2, yf = 0, yfW = 0, tf = 0, tfW = 0, won = 0, lost = 0, even = 0;
        for (int k = 0; k + 1 < ex.length(); k += 2) {
            char who = ex.charAt(k), r = ex.charAt(k + 1);
            if (r == '+') won++;
            else if (r == '-') lost++;
            else even++;
            // yfW counts exchanges you started and won. tfW counts ones they started and you lost,
            // so "Y+T-" gives n=2, yf=1, yfW=1, tf=1, tfW=1.
            if (who == 'Y') { yf++; if (r == '+') yfW++; } else { tf++; if (r == '-') tfW++; }
        }
        return String.format(Locale.ROOT, "Exchanges %d: you landed first %d (won %d) · they landed first %d (won %d) · you won %d, lost %d, even %d",
            n, yf, yfW, tf, tfW, won, lost, even);
    }

    /** {@code lag} holds whatever was observed for the fight */
    static String lagLine(JsonObject o) {
        if (!o.has("lag")) return null;
        JsonObject l = o.getAsJsonObject("lag");
        List<String> parts = new ArrayList<>();
        if (l.has("tpsAvg"))
            parts.add(String.format(Locale.ROOT, "server %.1f TPS (low %.1f)", HistoryScreen.num(l, "tpsAvg"), HistoryScreen.num(l, "tpsMin")));
        if (l.has("ansMin"))
            parts.add(String.format(Locale.ROOT, "hits answered in %d-%d ms", (int) HistoryScreen.num(l, "ansMin"), (int) HistoryScreen.num(l, "ansMax")));
        // Shows a single ping when min and max are equal and a range otherwise.
        if (l.has("pingMin"))
            parts.add(HistoryScreen.num(l, "pingMin") == HistoryScreen.num(l, "pingMax")
                ? String.format(Locale.ROOT, "tab ping %d ms", (int) HistoryScreen.num(l, "pingMin"))
                : String.format(Locale.ROOT, "tab ping %d-%d ms", (int) HistoryScreen.num(l, "pingMin"), (int) HistoryScreen.num(l, "pingMax")));
        if (l.has("confirmable"))
            parts.add(String.format(Locale.ROOT, "%d of %d full-charge hits never confirmed", (int) HistoryScreen.num(l, "unconfirmed"), (int) HistoryScreen.num(l, "confirmable")));
        if (parts.isEmpty()) return null;
        String s = String.join(" · ", parts);
        // Capitalises only the first character of whichever part came first.
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    static String fpsLine(JsonObject o) {
        if (!o.has("fps")) return null;
        JsonObject f = o.getAsJsonObject("fps");
        // Values are printed as whole numbers; write stores the average already rounded.
        return String.format(Locale.ROOT, "Your game: %d FPS average, lowest %d (one-second readings)", (int) HistoryScreen.num(f, "avg"), (int) HistoryScreen.num(f, "min"));
    }

    static String laggyLine(JsonObject o) {
        // The skill-card note depends on the current Config setting, not on anything stored with
        // the fight.
        return HistoryScreen.bool(o, "laggy")
            ? "Laggy fight: " + HistoryScreen.str(o, "lagWhy") + (Config.INSTANCE.skipLaggy ? " · left out of the skill card" : "")
            : null;
    }

    /** spacing line always; the second line (hit reach and crosshair time) is null when this fight logged none of them */
    static String[] spacingLines(JsonObject o) {
        if (!o.has("spacing")) return null;
        JsonObject s = o.getAsJsonObject("spacing");
        String main = String.format(Locale.ROOT, "Hugging %d%% · mid-range %d%% · edge of reach %d%% · beyond it %d%% (%.1f s within %.0f blocks)",
            pct(s, "hug"), pct(s, "mid"), pct(s, "edge"), pct(s, "far"), HistoryScreen.num(s, "secs"), SPACING_MAX);
        List<String> parts = new ArrayList<>();
        if (s.has("yours")) parts.add(String.format(Locale.ROOT, "your hits from %.2f", HistoryScreen.num(s, "yours")));
        if (s.has("theirs")) parts.add(String.format(Locale.ROOT, "theirs from %.2f", HistoryScreen.num(s, "theirs")));
        if (s.has("onTarget")) parts.add(String.format(Locale.ROOT, "crosshair on them %d%% of %.1f s in your reach", pct(s, "onTarget"), HistoryScreen.num(s, "inRange")));
        String second = String.join(" · ", parts);
        // The second element is null when none of yours, theirs or onTarget was stored.
        return new String[] { main, second.isEmpty() ? null : Character.toUpperCase(second.charAt(0)) + second.substring(1) };
    }

    private static int pct(JsonObject o, String k) {
        // Turns a stored fraction into a whole percent, rounding half up: 0.125 becomes 13.
        return (int) Math.round(HistoryScreen.num(o, k) * 100);
    }
}
