package zenlero.beat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.audio.JOrbisAudioStream;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.RandomSource;

/**
 * The beats of a track's song, found in the game's sound file: where its loudness jumps. A bot
 * runs for each beat, and the tempo is the usual gap between beats.
 */
public final class SongBeats {
    /** The samples are summed into steps this long. */
    static final double STEP_MS = 10;
    /** Jumps closer than this are one beat: 400 bpm, the fastest a track plays. */
    static final double MIN_GAP_MS = 150;
    /** A jump is a beat when it is this many times the song's mean jump. */
    static final double JUMP = 4;

    private SongBeats() {
    }

    /** A copy of a song's track with a note on each of the song's beats; the track as it is if the song can't be read. */
    public static Track of(Track track) {
        Minecraft mc = Minecraft.getInstance();
        Identifier id = Identifier.tryParse(track.music);
        WeighedSoundEvents event = id == null ? null : mc.getSoundManager().getSoundEvent(id);
        if (event == null) return track;
        Optional<Resource> file = mc.getResourceManager().getResource(event.getSound(RandomSource.create()).getPath());
        if (file.isEmpty()) return track;
        List<Double> beats;
        try (InputStream in = file.get().open()) {
            beats = find(in);
        } catch (IOException | RuntimeException unreadable) {
            return track;
        }
        Track found = track.copy();
        found.notes = new ArrayList<>();
        if (beats.size() > 1) {
            List<Double> gaps = new ArrayList<>();
            for (int i = 1; i < beats.size(); i++) gaps.add(beats.get(i) - beats.get(i - 1));
            gaps.sort(null);
            found.bpm = 60000 / gaps.get(gaps.size() / 2);
        }
        // Lanes are taken in turn; a beat's bot reaches you as the song plays it.
        for (int i = 0; i < beats.size(); i++) {
            found.notes.add(new Track.Note(beats.get(i) / found.msPerBeat(), i % found.lanes(), "basedrum", 12));
        }
        return found;
    }

    /** The beats of an Ogg Vorbis song, in ms from its start. */
    static List<Double> find(InputStream ogg) throws IOException {
        List<Double> loudness = new ArrayList<>();
        try (JOrbisAudioStream song = new JOrbisAudioStream(ogg)) {
            AudioFormat format = song.getFormat();
            int step = Math.max(1, (int) Math.round(format.getSampleRate() * format.getChannels() * STEP_MS / 1000));
            double[] sum = new double[1];
            int[] count = new int[1];
            while (song.readChunk(sample -> {
                sum[0] += sample * sample;
                if (++count[0] < step) return;
                loudness.add(sum[0]);
                sum[0] = count[0] = 0;
            })) {
            }
        }
        double[] jumps = new double[loudness.size()];
        double mean = 0;
        for (int i = 0; i < jumps.length; i++) mean += jumps[i] = Math.max(0, loudness.get(i) - (i == 0 ? 0 : loudness.get(i - 1)));
        mean /= Math.max(1, jumps.length);
        List<Double> beats = new ArrayList<>();
        for (int i = 0; i < jumps.length; i++) {
            double at = i * STEP_MS;
            if (mean > 0 && jumps[i] > JUMP * mean && (beats.isEmpty() || at - beats.get(beats.size() - 1) >= MIN_GAP_MS)) beats.add(at);
        }
        return beats;
    }
}
