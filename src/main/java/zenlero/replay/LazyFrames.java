package zenlero.replay;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.AbstractList;
import java.util.List;

/** A session track's frames, kept packed until something reads them. */
final class LazyFrames extends AbstractList<float[]> {
    private byte[] packed;
    private final int count, format;
    private List<float[]> frames;

    LazyFrames(byte[] packed, int count, int format) {
        this.packed = packed; this.count = count; this.format = format;
    }

    private List<float[]> frames() {
        if (frames == null) {
            // One entity per frame, as the session recorder wrote them.
            try { frames = Replay.decode(new ByteArrayInputStream(packed), count, format, 1); }
            catch (IOException e) { throw new UncheckedIOException(e); }
            packed = null;
        }
        return frames;
    }

    @Override public float[] get(int index) { return frames().get(index); }

    @Override public int size() { return count; }
}
