/*
 * Keeps static sound-watcher state that is fed by started(), which records each sound as it
 * starts, and by tick(client). started keeps one Heard record per id with source, play count, last
 * volume and pitch, and time of the last start. While recording is on, it also appends a CSV line,
 * and while the screen is watching it keeps the instance in NOW. tick counts the NOW instances
 * still active into each Heard.playing. It seeds NOW once from the engine's channels when watching
 * begins, and empties NOW once watching lapses. silences() tells the start path which ids are in
 * the mute set.
 */
package zenlero;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import zenlero.mixin.SoundEngineAccess;
import zenlero.mixin.SoundManagerAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;

// Sound watcher state: what was heard this session, what is playing now, the mute list, and the
// optional recording.
public final class SoundWatch {
    /**
     * While true, started appends a line to zenlero/sounds.csv under the game directory.
     */
    public static boolean recording;
    private static long watchedAt;
    /**
     * Without this flag, watching() would compare against watchedAt = 0, which may fall within a
     * second of nanoTime's arbitrary origin.
     */
    private static boolean everWatched;
    /**
     * Lets tick detect the first tick of a watch period, which is when it seeds NOW.
     */
    private static boolean wasWatching;

    public static void watched() {
        watchedAt = System.nanoTime();
        everWatched = true;
    }

    // True while watched() was called within the last second.
    private static boolean watching() {
        return everWatched && System.nanoTime() - watchedAt < 1_000_000_000L;
    }

    /**
     * plays counts starts and is never reset, except by clear(). playing is recomputed every tick.
     * last is wall-clock milliseconds, used both for ordering and for tick's 200 ms grace.
     */
    public static final class Heard {
        public final String id;
        public final String source;
        public int plays;
        public int playing;
        public float volume;
        public float pitch;
        public long last;

        Heard(String id, String source) {
            this.id = id;
            this.source = source;
        }
    }

    private static final Map<String, Heard> HEARD = new LinkedHashMap<>();
    /**
     * Instances tracked while watching, at most MAX_NOW. tick removes the ones that have ended.
     */
    private static final List<SoundInstance> NOW = new ArrayList<>();
    /**
     * Holds ids rather than instances, and clear() leaves it intact.
     */
    private static final Set<String> MUTED = new HashSet<>();
    private static final int MAX_NOW = 512;

    private SoundWatch() {
    }

    public static List<Heard> heard() {
        List<Heard> out = new ArrayList<>(HEARD.values());
        // Works on a copy, so sorting newest-first leaves HEARD's insertion order untouched.
        out.sort((a, b) -> Long.compare(b.last, a.last));
        return out;
    }

    public static boolean muted(String id) {
        return MUTED.contains(id);
    }

    public static void toggleMute(String id) {
        // remove returns false when the id is absent, so a single call flips the state.
        if (!MUTED.remove(id)) {
            MUTED.add(id);
        }
    }

    public static void muteAll() {
        // Mutes only ids heard so far; ids first heard later stay unmuted.
        MUTED.addAll(HEARD.keySet());
    }

    public static void unmuteAll() {
        MUTED.clear();
    }

    public static int mutedCount() {
        return MUTED.size();
    }

    public static void clear() {
        HEARD.clear();
        NOW.clear();
    }

    // Records a sound as it starts.
    public static void started(SoundInstance sound) {
        String id = sound.getIdentifier().toString();
        // Source comes from the first instance seen for an id; later instances never change it.
        Heard entry = HEARD.computeIfAbsent(id, key -> new Heard(key, sound.getSource().getName()));
        entry.plays++;
        // With a null getSound() the previous values stay, which is 0 for a new entry.
        if (sound.getSound() != null) {
            entry.volume = sound.getVolume();
            entry.pitch = sound.getPitch();
        }
        entry.last = System.currentTimeMillis();
        if (NOW.size() < MAX_NOW && watching()) {
            NOW.add(sound);
        }
        if (recording) {
            // Locale.ROOT keeps the decimal separator a dot, so the number columns stay
            // comma-separated.
            write(String.format(Locale.ROOT, "%d,%s,%s,%.3f,%.3f\n", entry.last, id, entry.source, entry.volume,
                    entry.pitch));
        }
    }

    // True if this instance should be swallowed before it starts.
    public static boolean silences(SoundInstance sound) {
        return !MUTED.isEmpty() && MUTED.contains(sound.getIdentifier().toString());
    }

    // Seeds the list from the engine's channels once when watching starts, then counts the
    // instances still playing each tick.
    static void tick(Minecraft client) {
        // Once watching lapses, drops tracked instances and zeroes the counts a single time; later
        // ticks find NOW empty and return at once.
        if (!watching()) {
            wasWatching = false;
            if (!NOW.isEmpty()) {
                NOW.clear();
                for (Heard entry : HEARD.values()) {
                    entry.playing = 0;
                }
            }
            return;
        }
        SoundManager manager = client.getSoundManager();
        // Seeds NOW through the mixin accessors so sounds that began before watching started are
        // counted too. The contains check skips instances already added by started.
        if (!wasWatching) {
            wasWatching = true;
            try {
                SoundEngineAccess engine = (SoundEngineAccess) ((SoundManagerAccess) manager).zenlero$engine();
                for (SoundInstance instance : engine.zenlero$channels().keySet()) {
                    if (NOW.size() >= MAX_NOW) {
                        break;
                    }
                    if (!NOW.contains(instance)) {
                        NOW.add(instance);
                        HEARD.computeIfAbsent(instance.getIdentifier().toString(),
                                key -> new Heard(key, instance.getSource().getName())).last = System
                                        .currentTimeMillis();
                    }
                }
            } catch (RuntimeException ignored) {
                // Reading the channels failed: skip seeding.
            }
        }
        // Counts are rebuilt from scratch each tick.
        for (Heard entry : HEARD.values()) {
            entry.playing = 0;
        }
        for (Iterator<SoundInstance> it = NOW.iterator(); it.hasNext();) {
            SoundInstance instance = it.next();
            Heard entry = HEARD.get(instance.getIdentifier().toString());
            // An instance counts as playing if its id started within the last 200 ms or the
            // manager reports it active. Otherwise it leaves NOW and is not counted again.
            if (entry != null && (System.currentTimeMillis() - entry.last <= 200L
                    || manager.isActive(instance))) {
                entry.playing++;
                if (instance.getSound() != null) {
                    entry.volume = instance.getVolume();
                }
            } else {
                it.remove();
            }
        }
    }

    private static void write(String line) {
        LogWriter.append(Minecraft.getInstance().gameDirectory.toPath().resolve("zenlero").resolve("sounds.csv"),
                "time_ms,sound,source,volume,pitch\n", line);
    }
}
