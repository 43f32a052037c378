package zenlero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The core as the start joins it: typed words, the mod's keys, settings, the HUD panel. */
class CoreTest {
    @TempDir Path dir;

    /** A public field, or what a public no-argument method answers. */
    private static Object field(Object on, String name) throws Exception {
        try {
            return on.getClass().getField(name).get(on);
        } catch (NoSuchFieldException e) {
            return on.getClass().getMethod(name).invoke(on);
        }
    }

    @Test
    void wordsKeysAndSettings() throws Exception {
        String out = Start.run(dir, "/zenlero", "/zenlero nope", "/help");
        // A /zenlero command stays with the mod; others go on to the server.
        assertTrue(out.contains("[chat] §bZenleRo§r: /zenlero skills"), out);
        assertTrue(out.contains("[chat] §bZenleRo§r: no such word \"nope\". Try: /zenlero skills"), out);
        assertEquals(1, out.split("Unknown or incomplete command", -1).length - 1, out);
        // The mod's keys come last in the options.
        Object mc = Start.loaded("net.minecraft.client.Minecraft").getMethod("getInstance").invoke(null);
        Object[] keys = (Object[]) field(field(mc, "options"), "keyMappings");
        List<String> names = new ArrayList<>();
        for (Object k : keys) names.add((String) k.getClass().getMethod("getName").invoke(k));
        assertEquals("key.zenlero.track", names.get(names.size() - 1));
        assertTrue(names.indexOf("key.zenlero.arena") > names.indexOf("key.jump"));
        // A changed setting is in the file and read back at the next start.
        Class<?> config = Start.loaded("zenlero.Config");
        Object settings = config.getField("INSTANCE").get(null);
        settings.getClass().getField("sumoRing").set(settings, "large");
        config.getMethod("save").invoke(null);
        assertTrue(Files.readString(dir.resolve("config/zenlero.json")).contains("\"sumoRing\": \"large\""));
        Start.run(dir, "tick");
        Object again = Start.loaded("zenlero.Config").getField("INSTANCE").get(null);
        assertEquals("large", again.getClass().getField("sumoRing").get(again));
        assertFalse(again == settings);
    }

    @Test
    void aFightIsTrackedLoggedAndReported() throws Exception {
        // Still bots at known places: one straight hit, a jump crit, a click into its invulnerability,
        // a look at the floor; then out of the arena and a raised shield.
        String out = Start.run(dir, "/zenlero arena hitboxtest", "tick 50", "look -50 10", "attack", "tick 12",
                "jump", "tick 6", "attack", "attack", "hud", "look -50 80", "tick 12", "attack",
                "/zenlero arena leave", "tick", "/zenlero skills", "/give Player shield", "hold mouse.right", "tick 5", "hud",
                "key k", "click 318 172", "click 100 24", "screen");
        // The HUD's last hit and the combo count.
        assertTrue(out.contains("Last hit: 2.55 blocks · 12% · no crit: under-charged"), out);
        assertTrue(out.contains("  2x"), out);
        // Your raised shield.
        assertTrue(out.contains("Shield: up"), out);
        // The skill card, still waiting for fights that count.
        assertTrue(out.contains("§bZenleRo§7 skills in the ghost arena: play 5 more fights for a card."), out);
        // The fight's line, and its report.
        Start.loaded("zenlero.LogWriter").getMethod("flush", int.class).invoke(null, 2000);
        JsonObject j = null;
        for (String line : Files.readAllLines(dir.resolve("zenlero/history.jsonl"))) {
            if (line.contains("\"type\":\"fight\"")) j = JsonParser.parseString(line).getAsJsonObject();
        }
        assertTrue(j != null && j.get("arena").getAsBoolean() && j.get("drill").getAsString().equals("hitboxtest"), out);
        var hits = j.getAsJsonArray("hits");
        // The click into its invulnerability is a miss, not a hit.
        assertEquals(2, hits.size());
        assertFalse(hits.get(0).getAsJsonObject().get("crit").getAsBoolean());
        assertTrue(hits.get(1).getAsJsonObject().get("crit").getAsBoolean());
        assertEquals(8, hits.get(1).getAsJsonObject().get("jump").getAsInt());
        assertEquals(2.55, hits.get(0).getAsJsonObject().get("reach").getAsDouble(), 0.01);
        JsonObject misses = j.getAsJsonObject("misses");
        assertEquals(3, misses.get("n").getAsInt());
        assertEquals(1, misses.get("charge").getAsInt());
        assertEquals(1, misses.get("invuln").getAsInt());
        assertEquals(1, misses.get("low").getAsInt());
        assertEquals("Y+", j.get("ex").getAsString());
        assertEquals(1, j.getAsJsonObject("combos").getAsJsonObject("ends").get("miss").getAsInt());
        // The history screen (K menu, History) shows the report of the fight.
        assertTrue(out.contains("Your combos (2+ hits): 1, longest 2 · ended: missed 1 (misses: aiming under them 1)"), out);
        // The bot you hit has its reach shield drawn from then on.
        Start.run(dir, "/zenlero arena hitboxtest", "tick 50", "look -50 10", "attack", "hud");
        List<?> focused = (List<?>) Start.loaded("zenlero.ReachZone").getMethod("focused").invoke(null);
        assertEquals("BeatBot", focused.get(0).getClass().getSimpleName());
        assertTrue((int) Start.loaded("net.minecraft.gizmos.Gizmos").getField("drawn").get(null) > 0);
    }

    @Test
    void chatIsHiddenUnderZenleRoScreens() throws Exception {
        // The panel is drawn once; with the K menu open the chat under it is not drawn.
        String[] huds = Start.run(dir, "/zenlero arena hitboxtest", "tick 50", "look -50 10", "attack", "hud", "key k",
                "hud", "key escape", "hud").split("\\[hud]");
        assertEquals(1, huds[1].split("Last hit:", -1).length - 1, huds[1]);
        assertTrue(huds[1].contains("Player joined the game") && huds[3].contains("Player joined the game"), huds[3]);
        assertFalse(huds[2].contains("Player joined the game"), huds[2]);
    }

    @Test
    void killMessagesInChatCountAsKills() throws Exception {
        // In the arena the ghost and you are the players online; chat lines reach the streaks.
        Start.run(dir, "/zenlero arena", "tick 5");
        Object mc = Start.loaded("net.minecraft.client.Minecraft").getMethod("getInstance").invoke(null);
        Object chat = field(field(mc.getClass().getField("gui").get(mc), "hud"), "getChat");
        var literal = Start.loaded("net.minecraft.network.chat.Component").getMethod("literal", String.class);
        var add = chat.getClass().getMethod("addMessage", Start.loaded("net.minecraft.network.chat.Component"));
        var kills = Start.loaded("zenlero.Streaks").getMethod("kills");
        add.invoke(chat, literal.invoke(null, "<Player> Ghost was slain by Player"));
        assertEquals(0, kills.invoke(null));
        add.invoke(chat, literal.invoke(null, "Ghost was slain by Player"));
        add.invoke(chat, literal.invoke(null, "Ghost was slain by Player"));
        assertEquals(1, kills.invoke(null));
        add.invoke(chat, literal.invoke(null, "Player was slain by Ghost"));
        assertEquals(0, kills.invoke(null));
    }
}
