package zenlero.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import zenlero.beat.Track;

import org.junit.jupiter.api.Test;

/** The beat drill's timing, grades and streak. */
class BeatDrillTest {
    @Test
    void timing() {
        Track track = new Track();
        track.bpm = 120;
        track.notes.add(new Track.Note(2, 0, "harp", 12));
        BeatDrill drill = new BeatDrill(track);
        // Two seconds of run-in, then 500 ms a beat.
        assertEquals(3000, drill.hitMs(track.notes.get(0)));
        assertEquals(60 + BeatDrill.TAIL_TICKS, drill.roundTicks());
        // At its beat a bot's box is inside a 3 block reach; it set off 10 blocks further out.
        assertTrue(BeatDrill.distance(3000, 3000) - 0.3 < 3);
        assertEquals(BeatDrill.EDGE + 10, BeatDrill.distance(3000, 1000), 1e-9);
        assertEquals("Perfect", BeatDrill.grade(-100).name());
        assertEquals("Good", BeatDrill.grade(250).name());
        assertEquals("Late", BeatDrill.grade(251).name());
        assertEquals("Early", BeatDrill.grade(-300).name());
    }

    @Test
    void missesBreakTheStreakAndFail() {
        BeatDrill drill = new BeatDrill(new Track());
        drill.streak = drill.best = 7;
        for (int i = 0; i < BeatDrill.MISSES_TO_FAIL - 1; i++) drill.miss();
        assertEquals(0, drill.streak);
        assertEquals(7, drill.best);
        assertFalse(drill.failed);
        drill.miss();
        assertTrue(drill.failed);
        assertEquals(BeatDrill.MISSES_TO_FAIL, drill.missed);
    }
}
