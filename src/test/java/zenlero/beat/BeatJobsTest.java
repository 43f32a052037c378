package zenlero.beat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import zenlero.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The beat drill's jobs, run from the start on made-up tracks. */
class BeatJobsTest {
    @TempDir Path dir;

    private Path track(String json) throws Exception {
        Path folder = Files.createDirectories(dir.resolve(".MCLABStracks"));
        return Files.writeString(folder.resolve("t.json"), json);
    }

    /** The sound ids the program heard, with their pitch factors. */
    private static List<String> heard() throws Exception {
        List<String> out = new ArrayList<>();
        for (Object h : (List<?>) Start.loaded("zenlero.SoundWatch").getMethod("heard").invoke(null)) {
            out.add(h.getClass().getField("id").get(h) + "@" + h.getClass().getField("pitch").get(h));
        }
        return out;
    }

    @Test
    void playTwoLanes() throws Exception {
        // Beat 0 on the left lane, 1 on the right, 2 left to get through, 3 on the left.
        track("""
                {"name": "Two", "bpm": 120, "lanes": 2, "notes": [
                 {"beat": 0, "lane": 0, "sound": "bass", "pitch": 6}, {"beat": 1, "lane": 1, "sound": "harp", "pitch": 18},
                 {"beat": 2, "lane": 1, "sound": "bell"}, {"beat": 3, "lane": 0, "sound": "snare"}]}""");
        // The drill's tick 40 is beat 0; a beat is 10 ticks.
        String out = Start.run(dir, "/zenlero beat", "screen", "click 340 40", "tick 79", "look -10 0", "attack", "hud",
                "tick 13", "look 10 0", "attack", "tick 15", "look -10 0", "attack", "hud");
        assertTrue(out.contains("Two · 4 notes · 120 bpm"), out);
        assertTrue(out.contains("bots run at you from 2 lanes"), out);
        assertTrue(out.contains("Perfect C4 +100") && out.contains("Perfect F#4 +100"), out);
        assertTrue(out.contains("Streak 1 · best 2") && out.contains("Perfect 2 · good 1 · late 0 · early 0 · missed 1"), out);
        List<String> heard = heard();
        assertTrue(heard.contains("minecraft:block.note_block.bass@" + Track.pitchFactor(6)), heard.toString());
        assertTrue(heard.contains("minecraft:block.note_block.harp@" + Track.pitchFactor(18)), heard.toString());
        assertTrue(heard.contains("minecraft:block.note_block.snare@1.0"), heard.toString());
        assertTrue(heard.stream().noneMatch(id -> id.contains("bell")), heard.toString());
    }

    @Test
    void playSong() throws Exception {
        // A song's track plays the song, and its bots come on the song's beats: the stand-in's
        // placeholder beats every 500 ms from 250 ms. The list shows the tempo played, not the file's.
        track("{\"name\": \"Cat\", \"bpm\": 1000, \"lanes\": 1, \"music\": \"minecraft:music_disc.cat\"}");
        String out = Start.run(dir, "/zenlero beat", "screen", "click 340 40", "tick 84", "attack", "tick 9", "attack", "hud");
        assertTrue(out.contains("Cat · 0 notes · 400 bpm"), out);
        assertTrue(out.contains("♪ Cat · 120 bpm · 1 lane") && out.contains("Perfect 2 · good 0"), out);
        assertTrue(out.contains("Notes 2 of 8"), out);
        assertTrue(heard().contains("minecraft:music_disc.cat@1.0"), heard().toString());
    }

    @Test
    void streakPopsAndFails() throws Exception {
        // Ten hits in a row pop up, then five bots through fail the run.
        StringBuilder notes = new StringBuilder();
        for (int i = 0; i < 16; i++) notes.append(i == 0 ? "" : ",").append("{\"beat\": ").append(i).append("}");
        track("{\"name\": \"Straight\", \"lanes\": 1, \"notes\": [" + notes + "]}");
        List<String> actions = new ArrayList<>(List.of("/zenlero beat", "click 340 40", "tick 79"));
        for (int i = 0; i < 10; i++) actions.addAll(List.of("attack", "tick 9"));
        actions.addAll(List.of("hud", "tick 60", "hud"));
        String out = Start.run(dir, actions.toArray(String[]::new));
        int pop = out.indexOf("  10\n", out.indexOf("Streak 10 · best 10"));
        assertTrue(pop > 0 && out.indexOf("STREAK") > pop, out);
        assertTrue(out.contains("Failed Straight: 10 of 16 notes hit (63%)"), out);
        assertTrue(out.indexOf("FAILED") > out.indexOf("Failed Straight"), out);
    }

    @Test
    void editSaveReadBack() throws Exception {
        // The editor places and removes notes, sets sound, pitch and lanes, and saves.
        String out = Start.run(dir, "/zenlero beat editor", "key backspace", "key backspace", "key backspace",
                "key backspace", "key backspace", "key backspace", "key backspace", "key backspace", "type Mine",
                "click 60 40", "click 60 40", "click 60 40", "click 200 40", "click 405 40", "click 405 40",
                "click 80 75", "click 150 88", "click 80 101", "click 80 101", "click 213 220", "click 250 220", "screen");
        assertTrue(out.contains("saved \"Mine\" to Mine.json"), out);
        assertTrue(out.contains("Mine · 2 notes · 120 bpm"), out);
        Track back = Track.load(dir.resolve(".MCLABStracks/Mine.json"));
        assertEquals(2, back.lanes);
        assertEquals(2, back.notes.size());
        Track.Note second = back.notes.get(1);
        assertEquals(0.25, second.beat);
        assertEquals(1, second.lane);
        assertEquals("bass", second.sound);
        assertEquals(14, second.pitch);
    }

    @Test
    void tracksFolder() throws Exception {
        // The first run writes the README and four examples, listed by name.
        String out = Start.run(dir, "/zenlero beat", "screen");
        assertTrue(Files.readString(dir.resolve(".MCLABStracks/README.txt")).contains("/zenlero beat editor"));
        int mary = out.indexOf("Mary Had a Little Lamb · 26 notes"), ode = out.indexOf("Ode to Joy · 30 notes"),
                star = out.indexOf("Twinkle Twinkle Little Star"), groove = out.indexOf("ZenleRo Groove · 28 notes");
        assertTrue(mary > 0 && mary < ode && ode < star && star < groove, out);
    }
}
