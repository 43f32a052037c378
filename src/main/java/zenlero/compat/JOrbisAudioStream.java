/*
 * Wraps a decoder over a stream, exposing its format and feeding each decoded chunk to a consumer
 * as float samples.
 */
package zenlero.compat;

import it.unimi.dsi.fastutil.floats.FloatConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import javax.sound.sampled.AudioFormat;

import net.minecraft.class_4228;

/** Decodes an audio stream and hands out its 16-bit samples as floats in [-1, 1). */
public final class JOrbisAudioStream implements AutoCloseable {

    private final class_4228 in;

    public JOrbisAudioStream(InputStream stream) throws IOException {
        this.in = new class_4228(stream);
    }

    public AudioFormat getFormat() {
        return in.method_19719();
    }

    public boolean readChunk(FloatConsumer out) throws IOException {
        ByteBuffer chunk = in.method_19720(8192);
        // A null or empty chunk returns false to signal the end; otherwise every sample in the
        // chunk is delivered first.
        if (chunk == null || !chunk.hasRemaining()) return false;
        // Each 16-bit value is divided by 32768, giving -1 for -32768 and about 0.99997 for 32767.
        ShortBuffer shorts = chunk.asShortBuffer();
        while (shorts.hasRemaining()) out.accept(shorts.get() / 32768F);
        return true;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
