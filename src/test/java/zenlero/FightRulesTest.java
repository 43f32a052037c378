/*
 * Builds small fights by hand and checks what FightReport and History make of them, plus one run
 * of the program where jabs at empty air are counted. The helpers form a chain: swing makes one
 * Fight.Swing from a time, a charge and a sprint flag with every other field fixed; combo joins
 * three swings with an incoming hit; report and end read the JSON that FightReport writes. The
 * history test writes without Start.run, so it points the Fabric loader at the temporary directory
 * itself.
 */
package zenlero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import net.fabricmc.loader.impl.FabricLoaderImpl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the fight log and the post-fight report rest on, on fights made up here. */
class FightRulesTest {
    @TempDir Path dir;

    private static Fight.Swing swing(long t, float charge, boolean sprint) {
        return new Fight.Swing(t, charge, 2.9, 3.0, 0.1, false, "on the ground", sprint, false, false, false, "sword",
                false, false, false, 0, 0, -1, "diamond", false, 0, 0, 0);
    }

    /** Three swings 300 ms apart, then their hit at 900 ms. */
    private static Fight combo(float lastCharge, boolean lastSprint) {
        Fight f = new Fight();
        f.swings.addAll(List.of(swing(0, 1, true), swing(300, 1, true), swing(600, lastCharge, lastSprint)));
        f.incoming.add(new Fight.Incoming(900, 2.8, 2.9, 0, "Ghost", ""));
        return f;
    }

    private static JsonObject report(Fight f) {
        JsonObject o = new JsonObject();
        FightReport.of(f).write(o, f);
        return o;
    }

    /**
     * Takes the first key of combos.ends, which works because each fight built here has one combo
     * and so a single end reason.
     */
    private static String end(Fight f) {
        return report(f).getAsJsonObject("combos").getAsJsonObject("ends").keySet().iterator().next();
    }

    @Test
    void theReportSaysWhyYourComboEnded() {
        JsonObject o = report(combo(1, false));
        assertEquals("Y+", o.get("ex").getAsString());
        assertEquals(1, o.getAsJsonObject("combos").get("n").getAsInt());
        assertEquals(3, o.getAsJsonObject("combos").get("best").getAsInt());
        // Only the last swing changes between these calls: not sprinting ends the combo as sprint,
        // sprinting at full charge as hitback, and sprinting at 0.8 charge as charge.
        assertEquals("sprint", end(combo(1, false)));
        assertEquals("hitback", end(combo(1, true)));
        assertEquals("charge", end(combo(0.8f, true)));
        Fight reset = combo(1, false);
        // A reset hit at 640 ms falls after the last swing at 600 ms and before the incoming hit
        // at 900 ms, and the end becomes jumpreset.
        reset.resetHits.add(640L);
        assertEquals("jumpreset", end(reset));
        // Nothing cut it off: they flew out of reach, or it just stopped.
        Fight open = combo(1, true);
        // With no incoming hit, nothing ends the combo, and the report calls it stopped.
        open.incoming.clear();
        assertEquals("stopped", end(open));
        // One Spot at 700 ms moves that end from stopped to range.
        open.spots.add(new Fight.Spot(700, 3.5, 3.0, false));
        assertEquals("range", end(open));
        Fight missed = combo(1, true);
        missed.misses.add(new Fight.Miss(700, "aim", "high", 0.3, "missed"));
        JsonObject m = report(missed).getAsJsonObject("combos");
        assertEquals(1, m.getAsJsonObject("ends").get("miss").getAsInt());
        assertEquals(1, m.getAsJsonObject("misses").get("high").getAsInt());
        assertEquals("aiming over them", Fight.Miss.words("high"));
        // The aiming tip names the commonest aim miss, though under-charged swings came more often.
        for (String label : List.of("left", "left", "left", "high", "charge", "charge", "charge", "charge"))
            missed.misses.add(new Fight.Miss(800, label.equals("charge") ? "charge" : "aim", label, 0.3, "missed"));
        // Only aim misses are counted in the tip: the first high one plus three left and one high
        // makes 5. Left, with 3, beats high, with 2, while the four charge misses are left out.
        missed.clicks = 10;
        assertEquals("5 of your 10 clicks missed, mostly aiming left of them. Keep your crosshair on them.", missed.missTip());
    }

    @Test
    void aSpearJabAtNothingIsOneMiss() throws Exception {
        // Holds the miss count and the click count, read once before the jabs and once after.
        List<Integer> seen = new ArrayList<>();
        // Runs inside the program as a script step. On its first call it attacks the ghost so that
        // a fight is open, and after its reads it returns the next action line to run.
        Callable<String> count = () -> {
            if (seen.isEmpty()) {
                // A hit on the ghost starts the fight.
                Object mc = Start.loaded("net.minecraft.client.Minecraft").getMethod("getInstance").invoke(null);
                Object gameMode = mc.getClass().getField("gameMode").get(mc);
                Class<?> arena = Start.loaded("zenlero.arena.Arena");
                gameMode.getClass().getMethod("attack", Start.loaded("net.minecraft.world.entity.player.Player"),
                        Start.loaded("net.minecraft.world.entity.Entity")).invoke(gameMode, arena.getMethod("player").invoke(null),
                        arena.getMethod("ghost").invoke(null));
            }
            Object f = Start.loaded("zenlero.ZenleRoClient").getField("FIGHT").get(null);
            seen.add(((List<?>) f.getClass().getField("misses").get(f)).size());
            seen.add(f.getClass().getField("clicks").getInt(f));
            return seen.size() == 2 ? "look 0 -90" : "quit";
        };
        // With spears, in a fight with the ghost: three jabs at the sky.
        Iterator<Object> steps = List.<Object>of("key k", "click 233 172", "click 200 122", "key escape", "key escape",
                "/zenlero arena", "tick 50", count, "attack", "attack", "attack", count).iterator();
        // Answers each step as a line of input, calling the Callable steps at that point so that
        // they read live state; a failing check becomes an IOException.
        Start.run(dir, new BufferedReader(Reader.nullReader()) {
            @Override
            public String readLine() throws IOException {
                if (!steps.hasNext()) return null;
                Object step = steps.next();
                try {
                    return step instanceof Callable<?> c ? (String) c.call() : (String) step;
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        });
        // Subtracts the counts read before from those read after, so each of the three jabs must
        // add exactly one miss and one click.
        assertEquals(List.of(3, 3), List.of(seen.get(2) - seen.get(0), seen.get(3) - seen.get(1)), seen.toString());
    }

    @Test
    void aFinishedFightIsOneHistoryLine() throws Exception {
        System.setProperty("fabric.gameDir", dir.toString());
        // Resetting the loader after setting fabric.gameDir makes History write under the
        // temporary directory.
        FabricLoaderImpl.INSTANCE.reset();
        Fight f = combo(0.5f, false);
        f.start = 0;
        // The report gives 12.5 seconds, from a start of 0 and a last event at 12500.
        f.lastEvent = 12500;
        f.clicks = 2;
        f.opponent = "Ghost";
        f.misses.add(new Fight.Miss(700, "aim", "left", 0.2, "missed"));
        f.misses.add(new Fight.Miss(800, "aim", "left", 0.2, "missed"));
        f.cancels.add(new Fight.Cancel(900, "good", 20, false, false, "jump", true));
        History.fight(f, "fight-1.mclr");
        History.fight(new Fight(), null); // nothing happened: no line
        // Flushes the log writer before the file is read, so the line is already written.
        LogWriter.flush(2000);
        List<String> lines = Files.readAllLines(dir.resolve("zenlero/history.jsonl"));
        assertEquals(1, lines.size());
        JsonObject j = JsonParser.parseString(lines.get(0)).getAsJsonObject();
        assertEquals("fight", j.get("type").getAsString());
        assertEquals(12.5, j.get("seconds").getAsDouble());
        assertEquals(3, j.get("clicks").getAsInt()); // never fewer clicks than swings
        assertEquals(2, j.getAsJsonObject("misses").get("left").getAsInt());
        assertEquals(1, j.get("cancels").getAsInt());
        JsonObject taken = j.getAsJsonArray("taken").get(0).getAsJsonObject();
        assertEquals("good", taken.get("jump").getAsString());
        assertEquals(20, taken.get("jumpMs").getAsInt());
        assertEquals("jump", taken.get("cancel").getAsString());
        // Hit index 2 is the third swing, at 600 ms, written as 0.6 seconds.
        assertEquals(0.6, j.getAsJsonArray("hits").get(2).getAsJsonObject().get("t").getAsDouble());
        assertEquals("fight-1.mclr", j.get("replay").getAsString());
        assertTrue(j.has("combos") && j.has("ex"));
        assertFalse(j.has("flags"));
    }
}
