package zenlero.beat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * A beat track: a list of lane-notes on a beat grid, a tempo, how many lanes. One file one track,
 * in the .MCLABStracks folder of the game directory; people send files around and drop them in.
 * The content is just data, no code ever comes with a track.
 */
public final class Track {
    /** Format version of the file. */
    public int zenlero_track = FORMAT;
    public String name = "Untitled";
    public String author = "";
    /** Tempo in beats a minute. */
    public double bpm = 120;
    /** How many lanes the bots run from (1 to 8), the formation reads left to right. */
    public int lanes = 5;
    /** Optional: a game song to play instead of notes. Its bots run on the song's own beats. */
    public String music;
    public List<Note> notes = new ArrayList<>();

    /**
     * Transient, so Gson neither writes nor reads it. load and save set it.
     */
    transient Path file;
    /** Set on tracks the mod ships with. */
    public transient boolean builtIn;

    public boolean isMusic() {
        // A blank music value counts as no music.
        return music != null && !music.isBlank();
    }

    public Path file() {
        return file;
    }

    /** Milliseconds per beat; bpm is clamped to 20..400. */
    public double msPerBeat() {
        // 120 bpm gives 500 ms. A bpm of 1000 is read as 400, which gives 150 ms.
        return 60000d / Math.max(20d, Math.min(400d, bpm));
    }

    /** The tempo played, in beats a minute. */
    public double tempo() {
        return 60000d / msPerBeat();
    }

    /** Lane count, always 1..8. */
    public int lanes() {
        // The stored lanes value is left as it is. Only this read is clamped.
        return Math.max(1, Math.min(MAX_LANES, lanes));
    }

    /** Length in ms, up to the last note's beat. */
    public double lengthMs() {
        // This measures up to the last hit, not to its end. A track with no notes gives 0.
        return notes.stream().mapToDouble(note -> note.beat).max().orElse(0) * msPerBeat();
    }

    public static final List<String> INSTRUMENTS = List.of("harp", "bass", "basedrum", "snare", "hat",
        "bell", "flute", "chime", "guitar", "xylophone", "iron_xylophone", "cow_bell", "didgeridoo",
        "bit", "banjo", "pling");

    /** Instrument shorthand or a full sound id to a sound id. */
    public static String soundId(String sound) {
        if (sound == null || sound.isBlank()) return "minecraft:block.note_block.harp";
        // Anything with a namespace or a dot is taken as a full sound id without a check.
        if (sound.contains(":") || sound.contains(".")) return sound; // already an id
        return "minecraft:block.note_block." + sound;
    }

    /** A pitch (0..24, step 1 = half tone) to a playback factor, 2^((p-12)/12). */
    public static float pitchFactor(int pitch) {
        // Pitch 0 gives 0.5, 12 gives 1 and 24 gives 2. Values out of range are clamped first.
        return (float) Math.pow(2, (Math.max(0, Math.min(24, pitch)) - 12) / 12d);
    }

    /**
     * The names start at F# because pitch 0 is F#.
     */
    private static final String[] NAMES = {"F#", "G", "G#", "A", "A#", "B", "C", "C#", "D", "D#", "E", "F"};

    /** Note name with octave, 0 = F#3. */
    public static String pitchName(int pitch) {
        int clamped = Math.max(0, Math.min(24, pitch));
        // Pitch 6 (C) gives 3 + 12/12 = 4, so C4. Pitch 5 gives B3. Pitch 24 gives F#5.
        int octave = 3 + (clamped + 6) / 12; // the octave number goes up at each C
        return NAMES[clamped % 12] + octave;
    }

    public static final class Note {
        /** Hit point in beats from the start. */
        public double beat;
        public int lane;
        public String sound = "harp";
        /** 0..24, step 1 = half tone, 12 is the instruments natural pitch. */
        public int pitch = 12;
        /** Playback volume in 0..1. Never written to the file. */
        public transient float volume = 1f;

        /**
         * Gson uses this constructor, so the field defaults apply to notes read from a file.
         */
        public Note() {
        }

        public Note(double beat, int lane, String sound, int pitch) {
            this.beat = beat;
            this.lane = lane;
            this.sound = sound;
            this.pitch = pitch;
        }
    }

    public static final int FORMAT = 1;
    /** How the grid is cut: 4 steps a beat = sixteenth notes. */
    public static final int STEPS_PER_BEAT = 4;
    /** Most lanes a track can have. */
    public static final int MAX_LANES = 8;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    static final String README = """
        ZenleRo beat-drill tracks
        ========================
        Every .json file in this folder is a track for the beat drill (/zenlero beat). Share a track by sending the file;
        put one you were sent in here and it shows up in the list. Make and edit them in the game with the track editor
        (/zenlero beat editor), or by hand:

        {
          "zenlero_track": 1,
          "name": "My track",
          "author": "you",
          "bpm": 120,                 tempo, beats a minute
          "lanes": 5,                 how many directions bots run from (1 to 8), left to right
          "notes": [
            { "beat": 0.0, "lane": 2, "sound": "harp", "pitch": 12 }
          ]
        }

        beat:  when its bot reaches the edge of your reach, in beats from the start (0.25 is a sixteenth note)
        lane:  which way its bot runs at you from, 0 is the leftmost
        sound: what its death sounds like: a note block instrument (harp, bass, basedrum, snare, hat, bell, flute,
               chime, guitar, xylophone, iron_xylophone, cow_bell, didgeridoo, bit, banjo, pling) or any sound id
        pitch: a note block pitch, 0 to 24 (F#3 to F#5; 12 is F#4)

        A track can play one of the game's songs instead of notes: "music": "minecraft:music_disc.cat". Its bots
        then run on the song's own beats, worked out from your game's files when the drill starts.
        """;

    public static Path folder() {
        return FabricLoader.getInstance().getGameDir().resolve(".MCLABStracks");
    }

    /** First run (folder missing): drop in the example tracks and the README. */
    public static void setUp() {
        Path folder = folder();
        try {
            // Examples are only written when the folder is missing. Emptying the folder does not
            // bring them back, but deleting it does.
            if (Files.isDirectory(folder)) return;
            Files.createDirectories(folder);
            // Each example has no file yet, so save picks a free name from its track name.
            for (Track example : Examples.all()) example.save();
            Files.writeString(folder.resolve("README.txt"), README, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    /** Every .json track in the folder, alphabetically. */
    public static List<Track> loadAll() {
        // This makes sure the folder exists before it is listed.
        setUp();
        List<Track> tracks = new ArrayList<>();
        try (Stream<Path> files = Files.list(folder())) {
            // The extension is matched without regard to case, so ".JSON" counts too.
            for (Path file : files.filter(path -> path.toString().toLowerCase(Locale.ROOT).endsWith(".json")).toList()) {
                Track track = load(file);
                if (track != null) tracks.add(track);
            }
        } catch (IOException ignored) {
        }
        // Sorting is by lower-cased name. load never returns a track without a name.
        tracks.sort(Comparator.comparing(track -> track.name.toLowerCase(Locale.ROOT)));
        return tracks;
    }

    public static Track load(Path file) {
        try {
            // An empty file gives null here, not an exception.
            Track track = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Track.class);
            if (track == null) return null;
            if (track.notes == null) track.notes = new ArrayList<>();
            // Notes that are null or have a negative beat are dropped. Lanes are then clamped into
            // the track's lane count.
            track.notes.removeIf(note -> note == null || note.beat < 0);
            for (Note note : track.notes) note.lane = Math.max(0, Math.min(track.lanes() - 1, note.lane));
            if (track.name == null || track.name.isBlank()) {
                // A blank name falls back to the file name without its .json ending, matched in
                // any case.
                track.name = file.getFileName().toString().replaceFirst("(?i)\\.json$", "");
            }
            track.file = file;
            return track;
        } catch (Exception badFile) {
            return null; // an unreadable file is left out of the list
        }
    }

    /** Writes the track to its file, or to a free file name if it has none yet. */
    public Path save() {
        try {
            Files.createDirectories(folder());
            // The file is picked once. Later saves overwrite that same file.
            if (file == null) file = freeFile(name);
            // This sorts the track's own note list in place, by beat and then by lane.
            notes.sort(Comparator.<Note>comparingDouble(note -> note.beat).thenComparingInt(note -> note.lane));
            Files.writeString(file, GSON.toJson(this), StandardCharsets.UTF_8);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    private static Path freeFile(String base) {
        // "My track!" becomes "My_track". A name with no allowed characters becomes "track".
        String safe = base.replaceAll("[^A-Za-z0-9 _-]", "").trim().replace(' ', '_');
        if (safe.isEmpty()) safe = "track";
        Path candidate = folder().resolve(safe + ".json");
        // If My_track.json exists, the next tries are My_track_2.json, then _3, and so on.
        for (int i = 2; Files.exists(candidate); i++) candidate = folder().resolve(safe + "_" + i + ".json");
        return candidate;
    }

    public Track copy() {
        // The JSON round trip gives new notes. Transient fields are lost, so file and builtIn are
        // set again, while the note volumes are not carried over.
        Track copy = GSON.fromJson(GSON.toJson(this), Track.class);
        copy.file = file;
        copy.builtIn = builtIn;
        return copy;
    }
}
