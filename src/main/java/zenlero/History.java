/*
 * Builds one JSON object per finished fight, drill round, arena round or spar round, and appends
 * each one as a single line to a file under the game directory. Every entry starts from entry(),
 * which sets the type, a millisecond timestamp and an arena flag. The entry-specific fields are
 * added next, and add() writes the result through LogWriter. An in-memory list of at most KEEP
 * entries is filled lazily by all(), which reads the file's tail. After that, add() keeps the list
 * current. lastReplay() searches that list from newest to oldest.
 */
package zenlero;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

import zenlero.arena.Arena;
import zenlero.arena.RoundStats;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The fight log. Every finished fight, drill round, arena round or spar round appends one
 * JSON line to &lt;game dir&gt;/zenlero/history.jsonl.
 */
public final class History {
    /**
     * One shared Gson instance serializes entries and stats objects and parses lines read back
     * from the file.
     */
    private static final com.google.gson.Gson GSON = new com.google.gson.Gson();

    static java.nio.file.Path file() {
        return FabricLoader.getInstance().getGameDir().resolve("zenlero").resolve("history.jsonl");
    }

    /** Entries kept in memory and read back from the file. */
    static final int KEEP = 500;

    /** Loaded entries; null until first read. */
    private static java.util.List<JsonObject> cache;

    /**
     * The arena flag set here is Arena.active() at logging time; fight() later replaces it with
     * the fight's own flag, because addProperty on an existing key overwrites it.
     */
    static JsonObject entry(String type) {
        JsonObject j = new JsonObject();
        j.addProperty("type", type);
        j.addProperty("time", System.currentTimeMillis());
        j.addProperty("arena", Arena.active());
        return j;
    }

    static void fight(Fight f, String replay) {
        // A fight with no swings and no incoming hits is not logged at all.
        if (f.swings.isEmpty() && f.incoming.isEmpty()) return;
        JsonObject j = entry("fight");
        j.addProperty("arena", f.inArena);
        if (f.inSpar) j.addProperty("spar", true);
        if (!f.inArena && !f.server.isEmpty()) j.addProperty("server", f.server);
        // Duration in seconds from millisecond stamps; for example, start 1000 and lastEvent 4500
        // give 3.5.
        j.addProperty("seconds", (f.lastEvent - f.start) / 1000.0);
        j.addProperty("opponent", f.opponent == null ? "?" : f.opponent);
        // Click count is never below the swing count; for example, 3 counted clicks with 5 swings
        // logs 5.
        j.addProperty("clicks", Math.max(f.clicks, f.swings.size()));
        j.addProperty("bestCombo", f.bestCombo);
        j.addProperty("healthLost", f.healthLost);
        if (f.lostTotal() > 0) j.addProperty("lost", f.lostTotal());
        if (!f.cancels.isEmpty()) {
            j.addProperty("cancels", f.goodCancels());
            j.addProperty("cancelStreak", f.bestCancelStreak);
        }
        if (!f.inDrill.isEmpty()) {
            j.addProperty("drill", f.inDrill);
        }
        // The three shield counts are written together, only when their sum is above zero.
        if (f.hitsPastShield + f.shieldDisabled + f.shieldBlocks > 0) {
            j.addProperty("pastShield", f.hitsPastShield);
            j.addProperty("shieldOff", f.shieldDisabled);
            j.addProperty("shieldBlocks", f.shieldBlocks);
        }
        if (!f.misses.isEmpty()) {
            JsonObject ms = new JsonObject();
            ms.addProperty("n", f.misses.size());
            for (java.util.Map.Entry<String, ? extends Number> e : f.missCounts()) ms.addProperty(e.getKey(), e.getValue());
            j.add("misses", ms);
        }
        JsonArray flags = new JsonArray();
        for (String flag : f.flags()) flags.add(flag);
        // Top speed and the knockback counters are written only when the fight produced at least
        // one flag.
        if (!flags.isEmpty()) {
            j.add("flags", flags);
            j.addProperty("topSpeed", f.topSpeed);
            // raw knockback counts
            j.addProperty("kbNone", f.noneCount());
            j.addProperty("kbChecked", f.kbChecked);
            j.addProperty("kbReset", f.resetCount());
            j.addProperty("kbGround", f.kbGround);
        }
        JsonArray hits = new JsonArray();
        for (Fight.Swing s : f.swings) {
            JsonObject h = new JsonObject();
            // Hit times are seconds relative to the fight start, not absolute stamps.
            h.addProperty("t", (s.time() - f.start) / 1000.0);
            h.addProperty("charge", s.charge());
            h.addProperty("reach", s.reach());
            h.addProperty("aimLoss", s.aimLoss());
            h.addProperty("crit", s.crit());
            h.addProperty("sprint", s.sprintHit());
            h.addProperty("reset", s.sprintReset());
            h.addProperty("weapon", s.weapon());
            if (s.blocked()) h.addProperty("blocked", true);
            if (s.shieldBreak()) h.addProperty("shieldBreak", true);
            if (s.lost() > 0) h.addProperty("lost", s.lost());
            if (s.kbCut()) h.addProperty("cut", true);
            // Fall distance is rounded to two decimals; for example, 1.237 becomes round(123.7) =
            // 124, then 1.24.
            if (s.fall() > 0) h.addProperty("fall", Math.round(s.fall() * 100) / 100.0);
            // A negative sinceJump means omitted; zero is still written.
            if (s.sinceJump() >= 0) h.addProperty("jump", s.sinceJump());
            if (s.family() != null && !s.family().isEmpty()) h.addProperty("fam", s.family());
            if (s.smash()) {
                h.addProperty("smash", true);
                h.addProperty("bonus", s.smashBonus());
            }
            if (s.minRange() > 0) h.addProperty("min", s.minRange());
            if (s.closing() > 0) h.addProperty("closing", s.closing());
            hits.add(h);
        }
        j.add("hits", hits);
        JsonArray taken = new JsonArray();
        for (Fight.Incoming in : f.incoming) {
            JsonObject t = new JsonObject();
            t.addProperty("t", (in.time() - f.start) / 1000.0);
            t.addProperty("reach", in.reach());
            t.addProperty("over", in.over());
            t.addProperty("from", in.attacker());
            if (in.kind() != null && !in.kind().isEmpty()) t.addProperty("kind", in.kind());
            // A cancel belongs to an incoming hit only when their times are exactly equal, and the
            // first such cancel wins; without one, no jump or cancel fields are added.
            Fight.Cancel c = f.cancels.stream().filter(x -> x.time() == in.time())
                    .findFirst().orElse(null);
            if (c != null) {
                t.addProperty("jump", c.jump());
                // Integer.MIN_VALUE marks an absent jump timing, so the key is left out.
                if (c.jumpMs() != Integer.MIN_VALUE) t.addProperty("jumpMs", c.jumpMs());
                if (c.stap()) t.addProperty("stap", true);
                if (c.hitSelect()) t.addProperty("sel", true);
                t.addProperty("cancel", c.grade());
            }
            taken.add(t);
        }
        j.add("taken", taken);
        // Report fields are merged into the same object before the replay name is set and the line
        // is written.
        FightReport.of(f).write(j, f);
        if (replay != null) j.addProperty("replay", replay);
        add(j);
    }

    /**
     * The summary falls back to an empty string when the drill has no last round, and the warmup
     * marker is added only while Warmup is running.
     */
    public static void drillRound(zenlero.arena.Drill d, int stars) {
        JsonObject j = entry("drill");
        j.addProperty("drill", d.id());
        j.addProperty("name", d.name());
        j.addProperty("mode", d.mode());
        j.addProperty("score", stars);
        j.addProperty("hits", d.hits);
        j.addProperty("clicks", d.clicks);
        j.addProperty("summary", d.lastRound == null ? "" : d.lastRound);
        j.addProperty("seconds", d.roundSeconds());
        if (zenlero.arena.Warmup.running()) j.addProperty("warmup", true);
        rating(j, d.rating());
        add(j);
    }

    /**
     * The stats object is turned into a nested JSON tree by Gson, and the rating fields are
     * skipped when the array is null.
     */
    public static void arenaRound(RoundStats stats, boolean alive, String ghost, String kit, int yourPing, double[] rating) {
        JsonObject j = entry("round");
        j.addProperty("won", alive);
        j.addProperty("ghost", ghost);
        j.addProperty("kit", kit);
        j.addProperty("yourPing", yourPing);
        j.add("stats", GSON.toJsonTree(stats));
        rating(j, rating);
        add(j);
    }

    /** Spar rounds are logged like arena rounds, marked as spar and without a rating. */
    public static void sparRound(RoundStats stats, boolean alive, String ghost, String kit, int yourPing) {
        JsonObject j = entry("round");
        j.addProperty("won", alive);
        j.addProperty("ghost", ghost);
        j.addProperty("spar", true);
        j.addProperty("kit", kit);
        j.addProperty("yourPing", yourPing);
        j.add("stats", GSON.toJsonTree(stats));
        add(j);
    }

    /** Adds the rating and its change, rounded to one decimal, when given. */
    private static void rating(JsonObject j, double[] rating) {
        // Expects index 0 to hold the rating and index 1 its change; for example, 1234.56 becomes
        // round(12345.6) = 12346, then 1234.6.
        if (rating == null) return;
        j.addProperty("rating", Math.round(rating[0] * 10) / 10.0);
        j.addProperty("ratingDelta", Math.round(rating[1] * 10) / 10.0);
    }

    /**
     * The cache is touched only after all() has loaded it; entries logged earlier reach it later
     * through the file read. Once it exceeds KEEP, the oldest entry is dropped, so its size stays
     * at KEEP.
     */
    private static void add(JsonObject j) {
        if (cache != null) {
            cache.add(j);
            if (cache.size() > KEEP) cache.remove(0);
        }
        // The file itself is never trimmed; only its last KEEP lines are read back.
        LogWriter.append(file(), null, GSON.toJson(j) + '\n');
    }

    /** The most recent fight's replay file, if one was kept. */
    public static String lastReplay() {
        // Walks from newest to oldest and returns null if no kept entry has a replay name.
        java.util.List<JsonObject> all = all();
        for (int i = all.size() - 1; i >= 0; i--)
            if (all.get(i).has("replay")) return all.get(i).get("replay").getAsString();
        return null;
    }

    /**
     * Every logged entry, oldest first: the last KEEP lines of the file, read once and then
     * kept in memory.
     */
    public static java.util.List<JsonObject> all() {
        // The file is read only on the first call; later calls return the list kept up to date by
        // add().
        if (cache == null) {
            // LogWriter.flush runs before the file is read.
            LogWriter.flush(500);
            // The list is assigned before reading, so a failed read leaves it empty and it is not
            // retried.
            cache = new java.util.ArrayList<>();
            try {
                if (java.nio.file.Files.exists(file())) {
                    java.util.List<String> lines = java.nio.file.Files.readAllLines(file(),
                            java.nio.charset.StandardCharsets.UTF_8);
                    // Keeps only the tail; for example, 620 lines give subList(120, 620), the last
                    // 500.
                    for (String l : lines.subList(Math.max(0, lines.size() - KEEP), lines.size())) {
                        try {
                            // Blank lines are skipped, and a line that fails to parse is dropped
                            // without affecting the others.
                            if (!l.isBlank()) cache.add(GSON.fromJson(l, JsonObject.class));
                        } catch (Exception ignored) {}
                    }
                }
            } catch (IOException ignored) {}
        }
        // The list itself is returned, not a copy, so changes by a caller alter the cache.
        return cache;
    }
}
