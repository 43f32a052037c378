// Stand-in for the game's JOrbisAudioStream: decodes an Ogg Vorbis stream with JOrbis and hands out
// its samples as floats in [-1, 1], a frame's channels one after another.
package com.mojang.blaze3d.audio;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import it.unimi.dsi.fastutil.floats.FloatConsumer;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;

public class JOrbisAudioStream implements AutoCloseable {
    private static final int READ = 4096;

    private final InputStream input;
    private final SyncState sync = new SyncState();
    private final StreamState stream = new StreamState();
    private final Page page = new Page();
    private final Packet packet = new Packet();
    private final Info info = new Info();
    private final DspState dsp = new DspState();
    private final Block block = new Block(dsp);
    private final AudioFormat format;

    public JOrbisAudioStream(InputStream input) throws IOException {
        this.input = input;
        Comment comment = new Comment();
        info.init();
        comment.init();
        // A Vorbis stream opens with three header packets: identification, comments, setup.
        for (int i = 0; i < 3; i++) {
            if (!nextPacket() || info.synthesis_headerin(comment, packet) < 0) throw new IOException("not an Ogg Vorbis stream");
        }
        dsp.synthesis_init(info);
        block.init(dsp);
        format = new AudioFormat(info.rate, 16, info.channels, true, false);
    }

    public AudioFormat getFormat() {
        return format;
    }

    /** Hands the next decoded samples to out; false once the stream is done. */
    public boolean readChunk(FloatConsumer out) throws IOException {
        float[][][] pcm = new float[1][][];
        int[] at = new int[info.channels];
        while (true) {
            int frames = dsp.synthesis_pcmout(pcm, at);
            if (frames > 0) {
                for (int f = 0; f < frames; f++) {
                    for (int c = 0; c < info.channels; c++) out.accept(Math.max(-1f, Math.min(1f, pcm[0][c][at[c] + f])));
                }
                dsp.synthesis_read(frames);
                return true;
            }
            if (!nextPacket()) return false;
            if (block.synthesis(packet) == 0) dsp.synthesis_blockin(block);
        }
    }

    /** The next packet of the stream, reading pages as needed; false at its end. */
    private boolean nextPacket() throws IOException {
        while (stream.packetout(packet) != 1) {
            if (!nextPage()) return false;
        }
        return true;
    }

    private boolean nextPage() throws IOException {
        for (int got; (got = sync.pageout(page)) != 1; ) {
            if (got < 0) continue; // bytes skipped to find the next page
            int offset = sync.buffer(READ);
            int read = input.read(sync.data, offset, READ);
            if (read <= 0) return false;
            sync.wrote(read);
        }
        if (page.bos() != 0) stream.init(page.serialno());
        stream.pagein(page);
        return true;
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
