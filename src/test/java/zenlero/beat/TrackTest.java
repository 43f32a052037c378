/*
 * Loads small JSON track files written to a temporary folder and checks what loading keeps, drops
 * or fills in. It then checks the tempo, lane, sound-id and pitch rules and StreakPop.due.
 */
package zenlero.beat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** How track files are read, and the tempo, lane and pitch rules. */
class TrackTest {
    @TempDir Path dir;

    private Track load(String json) throws Exception {
        // When the JSON name is blank, loading expects this file name with its extension dropped.
        return Track.load(Files.writeString(dir.resolve("My Track.JSON"), json));
    }

    @Test
    void loading() throws Exception {
        // The null entry and the note at beat -0.5 are dropped, and lanes 7 and -2 clamp into
        // 0..2; the remaining notes keep their file order.
        Track t = load("{\"name\": \" \", \"lanes\": 3, \"notes\": [null, {\"beat\": -0.5, \"lane\": 1},"
                + " {\"beat\": 2, \"lane\": 7}, {\"beat\": 1, \"lane\": -2, \"sound\": \"bit\"}]}");
        assertEquals("My Track", t.name);
        assertEquals(2, t.notes.size());
        assertEquals(2, t.notes.get(0).lane);
        assertEquals(0, t.notes.get(1).lane);
        assertEquals("harp", t.notes.get(0).sound);
        assertEquals(12, t.notes.get(0).pitch);
        assertEquals(0, load("{\"lanes\": 0}").notes.size());
        assertNull(load(""));
        assertNull(load("{\"notes\": 5}"));
    }

    @Test
    void rules() throws Exception {
        Track t = load("{\"bpm\": 1000, \"lanes\": 12, \"notes\": [{\"beat\": 3, \"lane\": 11}]}");
        assertEquals(8, t.lanes());
        // 150 ms a beat is 60000/400, so 1000 bpm is capped at 400; 12 lanes cap at 8; beat 3 ends
        // at 3 x 150 = 450 ms.
        assertEquals(150, t.msPerBeat());
        assertEquals(450, t.lengthMs());
        t.bpm = 5;
        assertEquals(3000, t.msPerBeat());
        assertEquals("minecraft:block.note_block.bass", Track.soundId("bass"));
        assertEquals("mymod:boom", Track.soundId("mymod:boom"));
        assertEquals(0.5f, Track.pitchFactor(-3));
        // Pitch 0 counts from F#3: 6 is C4, and 24 is F#5, 18 semitones higher.
        assertEquals("C4", Track.pitchName(6));
        assertEquals("F#5", Track.pitchName(24));
        assertEquals(true, StreakPop.due(20));
        assertEquals(false, StreakPop.due(0));
        assertEquals(false, StreakPop.due(15));
    }
}
