package zenlero.beat;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks that ship with the mod: three public-domain melodies (with credit) and an original
 * five-lane groove built in code. Written into the tracks folder when it is first made.
 */
final class Examples {
    // note block pitches of the scale used by the melodies
    static final int C = 6, D = 8, E = 10, F = 11, G = 13, A = 15;

    /**
     * The order here is the order the example files are written in on first run.
     */
    static List<Track> all() {
        return List.of(odeToJoy(), twinkle(), mary(), groove());
    }

    /** A melody: each note is a note block pitch plus how many eighths it holds. */
    private static Track melody(String name, String credit, double bpm, int[] lanePitches, String sound, int[][] notes) {
        Track track = new Track();
        track.name = name;
        track.author = credit;
        track.bpm = bpm;
        track.lanes = lanePitches.length;
        double beat = 0;
        for (int[] note : notes) {
            int lane = 0;
            for (int i = 0; i < lanePitches.length; i++) {
                // The last lane with a matching pitch wins. A pitch missing from lanePitches falls
                // to lane 0 without any error, so every melody note must be one of its lane
                // pitches.
                if (lanePitches[i] == note[0]) lane = i;
            }
            track.notes.add(new Track.Note(beat, lane, sound, note[0]));
            // A dotted quarter {E, 3} lasts 1.5 beats. {D, 1} lasts 0.5 and {D, 4} lasts 2.
            beat += note[1] / 2.0; // lengths are in eighths, beats are quarters
        }
        return track;
    }

    /** Ode to Joy, public domain. Easy: steady quarters. */
    static Track odeToJoy() {
        int[][] phrase = {{E, 2}, {E, 2}, {F, 2}, {G, 2}, {G, 2}, {F, 2}, {E, 2}, {D, 2}, {C, 2}, {C, 2}, {D, 2}, {E, 2}};
        // List.of gives a fixed list, so the notes are copied into an ArrayList before the later
        // addAll calls.
        List<int[]> notes = new ArrayList<>(List.of(phrase));
        // This ending is 3 + 1 + 4 eighths, a full bar of 4 beats.
        notes.addAll(List.of(new int[][]{{E, 3}, {D, 1}, {D, 4}}));
        notes.addAll(List.of(phrase));
        notes.addAll(List.of(new int[][]{{D, 3}, {C, 1}, {C, 4}}));
        // The lane pitches go up from low to high, so lower notes sit on lanes further left.
        return melody("Ode to Joy", "Beethoven (public domain)", 100, new int[]{C, D, E, F, G}, "harp",
            notes.toArray(new int[0][]));
    }

    /** Twinkle Twinkle Little Star, public domain. Six lanes, and a skip up to A. */
    static Track twinkle() {
        int[][] phrase = {{C, 2}, {C, 2}, {G, 2}, {G, 2}, {A, 2}, {A, 2}, {G, 4}, {F, 2}, {F, 2}, {E, 2}, {E, 2},
            {D, 2}, {D, 2}, {C, 4}};
        int[][] middle = {{G, 2}, {G, 2}, {F, 2}, {F, 2}, {E, 2}, {E, 2}, {D, 4}};
        List<int[]> notes = new ArrayList<>(List.of(phrase));
        notes.addAll(List.of(middle));
        notes.addAll(List.of(middle));
        notes.addAll(List.of(phrase));
        return melody("Twinkle Twinkle Little Star", "traditional (public domain)", 110,
            new int[]{C, D, E, F, G, A}, "bell", notes.toArray(new int[0][]));
    }

    /** Mary Had a Little Lamb, public domain. Clean steps up and down. */
    static Track mary() {
        int[][] notes = {{E, 2}, {D, 2}, {C, 2}, {D, 2}, {E, 2}, {E, 2}, {E, 4}, {D, 2}, {D, 2}, {D, 4}, {E, 2},
            {G, 2}, {G, 4}, {E, 2}, {D, 2}, {C, 2}, {D, 2}, {E, 2}, {E, 2}, {E, 2}, {E, 2}, {D, 2}, {D, 2}, {E, 2},
            {D, 2}, {C, 8}};
        return melody("Mary Had a Little Lamb", "traditional (public domain)", 110,
            new int[]{C, D, E, G}, "flute", notes);
    }

    /** Original. Five lanes: kicks, snares, hats and a bass line on lanes 1 and 3. */
    static Track groove() {
        Track track = new Track();
        track.name = "ZenleRo Groove";
        track.author = "ZenleRo";
        track.bpm = 96;
        track.lanes = 5;
        // Bars start at beats 0, 4, 8 and 12.
        int[] basses = {C, C, G, F}; // one bass pitch per 4-beat bar
        for (int bar = 0; bar < 4; bar++) {
            double beat = bar * 4;
            // The kicks fall on beats 0 and 2.5, the snares on 1 and 3, and the hat on 2 of every
            // bar.
            track.notes.add(new Track.Note(beat, 0, "basedrum", C));
            track.notes.add(new Track.Note(beat + 2.5, 0, "basedrum", C));
            // Pitch 12 is the instrument's natural pitch.
            track.notes.add(new Track.Note(beat + 1, 2, "snare", 12));
            track.notes.add(new Track.Note(beat + 3, 2, "snare", 12));
            track.notes.add(new Track.Note(beat + 2, 4, "hat", C + 12));
            track.notes.add(new Track.Note(beat, 1, "bass", basses[bar]));
            // The offbeat bass note is one octave above the downbeat, or one octave below when
            // above would pass pitch 24.
            int offbeat = basses[bar] + 12 <= 24 ? basses[bar] + 12 : basses[bar] - 12;
            track.notes.add(new Track.Note(beat + 1.5, 3, "bass", offbeat));
        }
        return track;
    }
}
