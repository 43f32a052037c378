/*
 * Turns recorded fight rows into a skill card. compute walks the History rows newest first and
 * keeps up to two windows of eligible fights. Each Window totals its hits, clicks, hits taken,
 * shield fields and spacing into one rate per skill. The card then picks the weakest skill by rate
 * over target. The card feeds three outputs: a menu line cached for five seconds, a list of
 * practice drills, and chat lines per scope. Server keys come from the row's own field or from its
 * replay header, through a map that is rebuilt only when the replay list object changes.
 */
package zenlero;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import zenlero.replay.Replay;

/**
 * Skill card: the per-fight numbers History records (full-charge share, crit share,
 * sprint-hit share, reset share, knockback cancels, hits per click, reach, ...), turned
 * into rates over recent fights and compared against fixed targets.
 */
public final class Skills {

    /** percent: shown as and compared in percent; else raw (reach in blocks). */
    public record Skill(String id, String name, String drillId, double target, boolean percent) {
        /**
         * NaN shows as a dash. Percent skills round value*100, so 0.834 gives "83%"; raw skills
         * keep two decimals, so 2.7 gives "2.70".
         */
        public String show(double value) {
            if (Double.isNaN(value)) return "–";
            return percent ? Math.round(value * 100) + "%" : String.format(Locale.ROOT, "%.2f", value);
        }

        /** The same value without the % sign, for chat lines. */
        String bare(double value) {
            if (Double.isNaN(value)) return "–";
            return percent ? String.valueOf(Math.round(value * 100))
                : String.format(Locale.ROOT, "%.2f", value);
        }
    }

    /**
     * The order of this list matters. Window.set fills its slots by index 0..8 in this order, and
     * every Card array uses the same index, so reordering or adding a skill means changing those
     * set calls too.
     */
    public static final List<Skill> SKILLS = List.of(
        new Skill("full", "Full charge", "hitselect", 0.80, true),
        new Skill("crit", "Crits", "crit", 0.25, true),
        new Skill("sprint", "Sprint KB", "wtap", 0.60, true),
        new Skill("reset", "Sprint resets", "sumo", 0.60, true),
        new Skill("kb", "Knockback cancel", "jumpreset", 0.50, true),
        new Skill("aim", "Accuracy", "aim", 0.60, true),
        new Skill("reach", "Reach", "horizon", 2.7, false),
        new Skill("shield", "Shield", "fight", 0.70, true),
        new Skill("track", "Tracking", "aim", 0.60, true)
    );

    /**
     * Size of each comparison window; compute keeps at most twice this many eligible fights.
     */
    static final int WINDOW = 20;
    /**
     * The number of fights the recent window needs before Card.ready is true.
     */
    static final int MIN_FIGHTS = 5;
    /**
     * A skill whose denominator is below this gets a NaN rate and is shown as a dash.
     */
    static final int MIN_SAMPLES = 10;
    /** Drill types that count toward skills, besides fights with no drill. */
    static final List<String> COUNTED = List.of("potion", "netherite", "nethpot", "ffa");

    /**
     * Passed as the server argument to compute to select arena fights instead of player fights.
     */
    public static final String ARENA = "*arena";

    /**
     * fights is the size of the recent window and before the size of the older one. now and then
     * hold per-skill rates, and samples holds the recent denominators. weak is the index of the
     * weakest skill, or -1 if every rate is NaN. laggy counts skipped laggy fights.
     */
    public record Card(int fights, int before, double[] now, double[] then, int[] samples,
                       int weak, int laggy) {
        public boolean ready() { return fights >= MIN_FIGHTS; }
        public Skill weakest() { return weak < 0 ? null : SKILLS.get(weak); }

        /** ↑ ↓ → between the windows, against a small dead band. */
        public String arrow(int skill) {
            // No arrow unless both windows have a rate for this skill.
            if (Double.isNaN(now[skill]) || Double.isNaN(then[skill])) return "";
            double delta = now[skill] - then[skill];
            // With percent skills, now 0.62 against then 0.58 gives a delta of 0.04 ≥ 0.03, so
            // "↑". With reach, 2.74 against 2.71 gives 0.03 < 0.05, so "→".
            double band = SKILLS.get(skill).percent() ? 0.03 : 0.05;
            return delta >= band ? "↑" : delta <= -band ? "↓" : "→";
        }

        public int arrowColor(int skill) {
            String a = arrow(skill);
            return a.equals("↑") ? 0xFF55FF55 : a.equals("↓") ? 0xFFFF5555 : 0xFFAAAAAA;
        }

        /**
         * Display name of the drill for the weakest skill, or null when no skill had enough
         * samples.
         */
        public String nextName() {
            return weak < 0 ? null : drillName(SKILLS.get(weak).drillId());
        }

        public String nextId() {
            return weak < 0 ? null : SKILLS.get(weak).drillId();
        }
    }

    private static final class Window {
        final double[] rate = new double[SKILLS.size()];
        final int[] samples = new int[SKILLS.size()];

        /**
         * Sums counters across all given fights before dividing, so busy fights weigh more than
         * short ones. An empty list leaves every denominator at zero, and every rate at NaN.
         */
        Window(List<JsonObject> fights) {
            int hits = 0, full = 0, crits = 0, sprints = 0, resets = 0, resetHits = 0;
            int clicks = 0, taken = 0, cancels = 0, canceled = 0, onShield = 0, offShield = 0;
            double reach = 0, inRange = 0, onTarget = 0;
            for (JsonObject fight : fights) {
                int fightSprints = 0;
                // Rows reaching here passed counted(), so "hits" exists and is non-empty.
                for (JsonElement element : fight.getAsJsonArray("hits")) {
                    JsonObject hit = element.getAsJsonObject();
                    hits++;
                    // Only a charge above 0.9 counts as a full-charge hit.
                    if (HistoryScreen.num(hit, "charge") > 0.9) full++;
                    if (HistoryScreen.bool(hit, "crit")) crits++;
                    if (HistoryScreen.bool(hit, "sprint")) fightSprints++;
                    if (HistoryScreen.bool(hit, "reset")) resets++;
                    reach += HistoryScreen.num(hit, "reach");
                }
                sprints += fightSprints;
                // The first sprint hit of a fight can't be a reset, so a fight with 4 sprint hits
                // gives 3 reset chances. The reset rate is resets over these chances.
                resetHits += Math.max(0, fightSprints - 1);
                clicks += (int) HistoryScreen.num(fight, "clicks");
                JsonArray hitsTaken = fight.has("taken") ? fight.getAsJsonArray("taken") : new JsonArray();
                for (JsonElement element : hitsTaken) {
                    JsonObject hit = element.getAsJsonObject();
                    // Taken hits without a cancel field are left out of the knockback-cancel
                    // denominator.
                    if (!hit.has("cancel")) continue;
                    taken++;
                    if (!"none".equals(HistoryScreen.str(hit, "cancel"))) cancels++;
                }
                // Shield stats only count fights that recorded a shield field. Every hit taken in
                // such a fight counts as a chance, and pastShield plus shieldOff count as misses.
                // The rate is (onShield - offShield) / onShield.
                if (fight.has("pastShield") || fight.has("shieldOff") || fight.has("shieldBlocks")) {
                    onShield += hitsTaken.size();
                    offShield += (int) (HistoryScreen.num(fight, "pastShield") + HistoryScreen.num(fight, "shieldOff"));
                }
                // onTarget is a fraction, so it is weighted by in-range ticks. For example, 100
                // ticks at 0.5 plus 300 ticks at 0.8 give (50+240)/400 = 0.725.
                if (fight.has("spacing")) {
                    JsonObject spacing = fight.getAsJsonObject("spacing");
                    double ticks = HistoryScreen.num(spacing, "inRange");
                    inRange += ticks;
                    onTarget += ticks * HistoryScreen.num(spacing, "onTarget");
                }
            }
            set(0, full, hits);
            set(1, crits, hits);
            set(2, sprints, hits);
            set(3, resets, resetHits);
            set(4, cancels, taken);
            set(5, hits, clicks);
            set(6, reach, hits);
            set(7, onShield - offShield, onShield);
            set(8, onTarget, inRange);
        }

        /**
         * The denominator is kept, truncated, as the sample count. Reach, at index 6, is an
         * average and stays unclamped. Every other rate is clamped to 0..1, so 12 hits over 10
         * clicks give 1, and a negative shield rate gives 0.
         */
        private void set(int i, double num, double den) {
            samples[i] = (int) den;
            rate[i] = den < MIN_SAMPLES ? Double.NaN
                : i == 6 ? num / den : Math.max(0, Math.min(1, num / den));
        }
    }

    public static Card compute(List<JsonObject> fights, boolean arena) {
        return compute(fights, arena ? ARENA : null);
    }

    /** server: ARENA -> arena fights; null -> all player fights; anything else -> that
     *  server's player fights. The newest WINDOW fights are compared with the WINDOW before. */
    public static Card compute(List<JsonObject> fights, String server) {
        boolean arena = ARENA.equals(server);
        String only = arena ? null : server;
        List<JsonObject> eligible = new ArrayList<>();
        int laggy = 0;
        // Walks from the end of the list, which is taken as newest, and stops once 2*WINDOW fights
        // are eligible.
        for (int i = fights.size() - 1; i >= 0 && eligible.size() < WINDOW * 2; i--) {
            JsonObject fight = fights.get(i);
            if (!counted(fight) || arenaFight(fight) != arena) continue;
            if (only != null && !only.equals(serverOf(fight))) continue;
            // Only fights with no drill or a counted drill feed skills.
            String drill = HistoryScreen.str(fight, "drill");
            if (!drill.isEmpty() && !COUNTED.contains(drill)) continue;
            // Laggy fights never enter either window.
            if (Config.INSTANCE.skipLaggy && HistoryScreen.bool(fight, "laggy")) {
                // Laggy fights are left out; only those within the recent window are counted.
                if (eligible.size() < WINDOW) laggy++;
                continue;
            }
            eligible.add(fight);
        }
        // For example, 27 eligible fights give now the newest 20 and then the older 7. With 12
        // fights, now gets all 12 and then is empty, so its rates are NaN.
        int mid = Math.min(WINDOW, eligible.size());
        Window now = new Window(eligible.subList(0, mid));
        Window then = new Window(eligible.subList(mid, eligible.size()));
        int weak = -1;
        double worst = Double.MAX_VALUE;
        // The weakest skill has the lowest rate/target ratio. Crits at 0.20/0.25 = 0.8 beat full
        // charge at 0.72/0.80 = 0.9, so crit is picked. On a tie the lower index wins, and NaN
        // rates are skipped.
        for (int i = 0; i < SKILLS.size(); i++) {
            if (Double.isNaN(now.rate[i])) continue;
            double normalized = now.rate[i] / SKILLS.get(i).target();
            if (normalized < worst) { worst = normalized; weak = i; }
        }
        return new Card(mid, eligible.size() - mid, now.rate, then.rate, now.samples, weak, laggy);
    }

    /** Counted: a fight row with at least one hit. */
    private static boolean counted(JsonObject fight) {
        return "fight".equals(HistoryScreen.str(fight, "type"))
            && fight.has("hits") && !fight.getAsJsonArray("hits").isEmpty();
    }

    /** An arena fight that isn't a spar. */
    static boolean arenaFight(JsonObject fight) {
        return HistoryScreen.bool(fight, "arena") && !HistoryScreen.bool(fight, "spar");
    }

    /** Distinct servers of player fights, most-recorded first. */
    public static List<String> servers(List<JsonObject> fights) {
        // Counts only non-arena player fights that have a non-empty server key.
        Map<String, Integer> counts = new HashMap<>();
        for (JsonObject fight : fights) {
            if (!counted(fight) || arenaFight(fight)) continue;
            String server = serverOf(fight);
            if (!server.isEmpty()) counts.merge(server, 1, Integer::sum);
        }
        List<String> out = new ArrayList<>(counts.keySet());
        // Higher count first; equal counts fall back to alphabetical order.
        out.sort((a, b) -> {
            int byCount = counts.get(b) - counts.get(a);
            return byCount != 0 ? byCount : a.compareTo(b);
        });
        return out;
    }

    /** The server a fight happened on, as a key: rows without a server field fall back
     *  to the server in their replay's header. */
    static String serverOf(JsonObject fight) {
        // An empty result means the fight has no known server. servers() drops those, and no
        // server filter matches them.
        String server = HistoryScreen.str(fight, "server");
        if (server.isEmpty()) {
            String replay = HistoryScreen.str(fight, "replay");
            if (!replay.isEmpty()) server = replayServers().getOrDefault(replay, "");
        }
        return serverKey(server);
    }

    // replay file name -> header server, rebuilt whenever the cached replay list changes.
    private static Map<String, String> replayServers = Map.of();
    private static List<Replay.Entry> replaysRead;

    /**
     * The list is compared by reference, so the map is rebuilt only when ReplaysScreen.cached
     * returns a different list object. Entries whose header has no server are left out.
     */
    private static Map<String, String> replayServers() {
        List<Replay.Entry> current = ReplaysScreen.cached();
        if (current != replaysRead) {
            Map<String, String> out = new HashMap<>();
            for (Replay.Entry entry : current) {
                if (entry.header().server != null) out.put(entry.name(), entry.header().server);
            }
            replayServers = out;
            replaysRead = current;
        }
        return replayServers;
    }

    /** The comparable server key: "Name (mc.host.example)" folds to "host.example";
     *  ghost arena names and blanks give "". */
    static String serverKey(String raw) {
        // For example, "Name (mc.host.example:25565)" becomes "mc.host.example:25565" from inside
        // the last parentheses. Cutting at the colon gives "mc.host.example", and the last two
        // labels give "host.example".
        if (raw == null || raw.isBlank() || raw.startsWith("Ghost arena")) return "";
        if (raw.startsWith("Singleplayer")) return "singleplayer";
        String host = raw;
        int open = host.lastIndexOf('(');
        int close = host.lastIndexOf(')');
        if (open >= 0 && close > open) host = host.substring(open + 1, close);
        host = host.trim().toLowerCase(Locale.ROOT);
        if (host.startsWith("[")) { // bracketed addresses stay whole up to the ']'
            // The port after the closing bracket is dropped, because the result ends at the ']'.
            int bracket = host.indexOf(']');
            return bracket > 0 ? host.substring(0, bracket + 1) : host;
        }
        // The port is cut before trailing dots are stripped, so "host.example.:25565" still ends
        // as "host.example".
        int colon = host.indexOf(':');
        if (colon >= 0) host = host.substring(0, colon);
        while (host.endsWith(".")) host = host.substring(0, host.length() - 1);
        if (host.matches("[0-9.]+")) return host; // raw IPs stay whole
        String[] labels = host.split("\\.");
        // Names with more than two labels keep only the last two, so subdomains of one host share
        // a key.
        return labels.length <= 2 ? host : labels[labels.length - 2] + "." + labels[labels.length - 1];
    }

    /** Display form of a key. */
    public static String serverName(String key) {
        // "singleplayer" is the only key with a separate display form; every other key is shown as
        // it is.
        return "singleplayer".equals(key) ? "Singleplayer" : key;
    }

    // ---- menu line ----

    private static String menuLine;
    private static long menuAt;

    /** One menu line with the weakest skill for players and for the arena, cached for
     *  five seconds. */
    public static String menuLine() {
        // Rebuilds at most once every five seconds; within that time, every call returns the
        // cached string.
        long now = System.currentTimeMillis();
        if (menuLine == null || now - menuAt > 5000) {
            List<JsonObject> fights = History.all();
            Card player = compute(fights, false);
            Card arena = compute(fights, true);
            menuAt = now;
            // The "Next" drill comes from the player card when it is ready and has a weakest
            // skill, otherwise from the arena card. It is added only if the chosen card is ready.
            Card card = player.weak >= 0 && player.ready() ? player : arena;
            menuLine = "Players: " + weakText(player) + " · Arena: " + weakText(arena)
                + (card.ready() && card.nextName() != null ? " · Next: " + card.nextName() : "");
        }
        return menuLine;
    }

    private static String weakText(Card card) {
        // Not ready gives "play N more fights". Ready but with all rates NaN gives "too few hits".
        if (!card.ready()) return "play " + more(card);
        if (card.weak < 0) return "too few hits";
        return card.weakest().id() + " " + card.weakest().show(card.now[card.weak]) + " " + card.arrow(card.weak);
    }

    // ---- practice ----

    /** The player-fight card if it is ready, else the arena card. */
    public static Card forPractice() {
        // History.all() is read fresh here, with no caching.
        List<JsonObject> fights = History.all();
        Card player = compute(fights, false);
        return player.ready() ? player : compute(fights, true);
    }

    /** How many more fights a card needs, as text. */
    public static String more(Card card) {
        // need stays positive only for cards that are not ready, which is the only case where the
        // callers here use it.
        int need = MIN_FIGHTS - card.fights;
        return need + " more fight" + (need == 1 ? "" : "s");
    }

    /** The weak skills as drills, worst first, without "fight" and without repeats. */
    public static List<String> weakDrills(Card card) {
        // A card that is not ready gives an empty list. Otherwise skills with a rate are sorted by
        // rate/target, worst first.
        List<Integer> order = new ArrayList<>();
        if (card.ready()) {
            for (int i = 0; i < SKILLS.size(); i++) {
                if (!Double.isNaN(card.now()[i])) order.add(i);
            }
        }
        order.sort(Comparator.comparingDouble(i -> card.now()[i] / SKILLS.get(i).target()));
        List<String> drills = new ArrayList<>();
        for (int i : order) {
            String drill = SKILLS.get(i).drillId();
            // Aim serves both Accuracy and Tracking, so duplicates are dropped. The "fight" drill
            // id, used by the Shield skill, is excluded.
            if (!drill.equals("fight") && !drills.contains(drill)) drills.add(drill);
        }
        return drills;
    }

    // ---- chat lines ----

    /** The cards as chat lines: overall, per server and for the ghost arena. */
    public static List<String> chatLines() {
        List<JsonObject> fights = History.all();
        List<String> lines = new ArrayList<>();
        lines.add(chatLine(compute(fights, false), "against players"));
        List<String> servers = servers(fights);
        // Per-server lines only when they differ from the overall card.
        if (servers.size() > 1 || servers.size() == 1
                && compute(fights, servers.get(0)).fights() < compute(fights, false).fights()) {
            // With a single server, its line is added only if that server's card has fewer recent
            // fights than the overall card. At most the five most-recorded servers get a line.
            for (String server : servers.subList(0, Math.min(5, servers.size()))) {
                lines.add(chatLine(compute(fights, server), "on " + serverName(server)));
            }
        }
        lines.add(chatLine(compute(fights, true), "in the ghost arena"));
        return lines;
    }

    private static String chatLine(Card card, String scope) {
        // § codes are Minecraft text formatting: §b aqua, §7 gray, §f white. Each value is set off
        // in white, followed by its trend arrow, and then switches back to gray.
        if (!card.ready()) return "§bZenleRo§7 skills " + scope + ": play " + more(card) + " for a card.";
        StringBuilder out = new StringBuilder("§bZenleRo§7 skills " + scope + ":");
        for (int i = 0; i < SKILLS.size(); i++) {
            out.append(i == 0 ? " " : " · ").append(SKILLS.get(i).id())
                .append(" §f").append(SKILLS.get(i).bare(card.now()[i]))
                .append(card.arrow(i)).append("§7");
        }
        if (card.nextName() != null) out.append(" · Next: §f").append(card.nextName());
        return out.toString();
    }

    /**
     * Ids that are not listed come back unchanged as their own display name.
     */
    public static String drillName(String id) {
        return switch (id) {
            case "hitselect" -> "Hit-select drill";
            case "crit" -> "Crit drill";
            case "wtap" -> "W-tap drill";
            case "sumo" -> "Sumo drill";
            case "jumpreset" -> "Jump reset drill";
            case "aim" -> "Aim drill";
            case "horizon" -> "Horizon drill";
            case "spin" -> "360 drill";
            case "flick" -> "Flick drill";
            case "fight" -> "Fight, Shield style";
            default -> id;
        };
    }
}
