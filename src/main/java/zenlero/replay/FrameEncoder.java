package zenlero.replay;

import java.io.ByteArrayOutputStream;

/**
 * Replay.encode one frame at a time: the same bytes, so Replay.decode reads them back. A session
 * recorder adds a frame each tick and never holds the frames as floats.
 */
public final class FrameEncoder {
    private final int players;
    private final ByteArrayOutputStream out;
    // Predictor state starts at zero, as in Replay.encode.
    private final long[] last, second;
    private final int[] swing;
    private int count;

    public FrameEncoder(int players, int initialBytes) {
        this.players = players;
        this.out = new ByteArrayOutputStream(initialBytes);
        this.last = new long[6 * players];
        this.second = new long[6 * players];
        this.swing = new int[players];
    }

    /** Adds one frame of STRIDE floats per player. */
    public void add(float[] frame) {
        for (int p = 0; p < players; p++) {
            int b = p * Replay.STRIDE, s = p * 6;
            long[] value = {Math.round(frame[b] * Replay.POS), Math.round(frame[b + 1] * Replay.POS),
                Math.round(frame[b + 2] * Replay.POS), Math.round(frame[b + 3] * Replay.ANGLE),
                Math.round(frame[b + 4] * Replay.ANGLE), Math.round(frame[b + 5] * Replay.ANGLE)};
            for (int k = 0; k < 6; k++) {
                long linear = 2 * last[s + k] - second[s + k];
                Replay.varint(out, Replay.zigzag(value[k] - linear));
                second[s + k] = last[s + k]; last[s + k] = value[k];
            }
            int swingStep = Math.max(0, Math.min(200, Math.round(frame[b + 6] * 200.0F)));
            Replay.varint(out, Replay.zigzag(swingStep - swing[p]));
            swing[p] = swingStep;
            out.write(Math.max(0, Math.min(15, (int) frame[b + 7])) << 4 | (int) frame[b + 8] & 0xf);
            out.write((int) frame[b + 8] >> 4 & 0xff);
        }
        count++;
    }

    /** Frames added so far. */
    public int count() { return count; }

    /** The encoded frames so far. */
    public byte[] bytes() { return out.toByteArray(); }
}
