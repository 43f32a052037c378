package zenlero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The core as the start joins it: typed words, the mod's keys, settings, the HUD panel. */
class CoreTest {
    @TempDir Path dir;

    private static Object field(Object on, String name) throws Exception {
        var f = on.getClass().getField(name);
        return f.get(on);
    }

    @Test
    void wordsKeysAndSettings() throws Exception {
        String out = Start.run(dir, "/zenlero", "/zenlero nope", "/help");
        // Job 13: a /zenlero command stays with the mod; others go on to the server.
        assertTrue(out.contains("[chat] §bZenleRo§r: /zenlero skills"), out);
        assertTrue(out.contains("[chat] §bZenleRo§r: no such word \"nope\". Try: /zenlero skills"), out);
        assertEquals(1, out.split("Unknown or incomplete command", -1).length - 1, out);
        // Job 18: the mod's keys come last in the options, named from the language file.
        Object mc = Start.loaded("net.minecraft.client.Minecraft").getMethod("getInstance").invoke(null);
        Object[] keys = (Object[]) field(field(mc, "options"), "keyMappings");
        List<String> names = new ArrayList<>();
        for (Object k : keys) names.add((String) k.getClass().getMethod("getName").invoke(k));
        assertEquals("key.zenlero.track", names.get(names.size() - 1));
        assertTrue(names.indexOf("key.zenlero.arena") > names.indexOf("key.jump"));
        Object language = Start.loaded("net.minecraft.locale.Language").getMethod("getInstance").invoke(null);
        assertEquals("Arena menu", language.getClass().getMethod("format", String.class, Object[].class)
                .invoke(language, "key.zenlero.arena", new Object[0]));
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
}
