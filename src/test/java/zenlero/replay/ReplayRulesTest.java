/*
 * Checks the replay format's rules on generated data, with no game running. Frames go through
 * Replay.encode and Replay.decode and must come back within a fixed step per value. FrameEncoder,
 * fed one frame at a time, must give the same bytes as encoding the whole list, and LazyFrames
 * must read those bytes like a full decode. Keys are packed as varint runs, and Review.worst picks
 * and orders moments by their cost.
 */
package zenlero.replay;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** The replay file's rules, on made-up frames: encoding, packing and review picks. */
class ReplayRulesTest {
    /**
     * The seeded Random makes every run see the same frames. x, y and z carry over from frame to
     * frame and player to player, so the path drifts. Player p sits 700.123·p further along x, and
     * values 7 and 8 stay within 0..15 and 0..0x7FF.
     */
    private static List<float[]> frames(int n, int players, long seed) {
        Random r = new Random(seed);
        List<float[]> out = new ArrayList<>();
        float x = 0, y = 0, z = 0;
        for (int i = 0; i < n; i++) {
            float[] f = new float[Replay.STRIDE * players];
            for (int p = 0; p < players; p++) {
                int b = p * Replay.STRIDE;
                x += r.nextFloat() - 0.5f; y += r.nextFloat() * 0.1f; z -= r.nextFloat() * 3;
                f[b] = x + p * 700.123f; f[b + 1] = y - 64; f[b + 2] = z;
                f[b + 3] = r.nextFloat() * 720 - 360; f[b + 4] = r.nextFloat() * 180 - 90; f[b + 5] = r.nextFloat() * 360;
                f[b + 6] = r.nextFloat(); f[b + 7] = r.nextInt(16); f[b + 8] = r.nextInt(0x800);
            }
            out.add(f);
        }
        return out;
    }

    @Test
    void framesReadBackWithinTheirSteps() throws Exception {
        List<float[]> in = frames(300, 2, 1);
        List<float[]> back = Replay.decode(new ByteArrayInputStream(Replay.encode(in)), in.size(), Replay.FORMAT);
        for (int i = 0; i < in.size(); i++) for (int k = 0; k < 18; k++) {
            float a = in.get(i)[k], b = back.get(i)[k];
            // k % 9 finds the value's place within its player's 9 values. Positions may be off by
            // up to 1/256, angles by 1/16 and value 6 by 1/200, while values 7 and 8 must return
            // exactly.
            double step = switch (k % 9) { case 0, 1, 2 -> 1 / 256.0; case 3, 4, 5 -> 1 / 16.0; case 6 -> 1 / 200.0; default -> 0; };
            assertTrue(Math.abs(a - b) <= step, "frame " + i + " value " + k + ": " + a + " read back as " + b);
        }
        // Value 7 is clamped to its 4 bits, value 8 keeps 12.
        float[] odd = new float[18];
        // 40 does not fit in 4 bits and reads back as 15, the largest 4-bit value; 0xABC (2748)
        // fits in 12 bits and is kept.
        odd[7] = 40; odd[8] = 0xABC;
        float[] read = Replay.decode(new ByteArrayInputStream(Replay.encode(List.of(odd))), 1, Replay.FORMAT).get(0);
        assertEquals(15, read[7]);
        assertEquals(0xABC, read[8]);
    }

    @Test
    void theFrameEncoderWritesWhatEncodeWrites() throws Exception {
        List<float[]> in = frames(250, 2, 2);
        FrameEncoder two = new FrameEncoder(2, 16);
        in.forEach(two::add);
        // Encoding frame by frame must not change a byte, so the two writers stay interchangeable.
        assertArrayEquals(Replay.encode(in, 2), two.bytes());
        // Session tracks stay packed until read.
        List<float[]> track = frames(40, 1, 7);
        FrameEncoder enc = new FrameEncoder(1, 16);
        track.forEach(enc::add);
        LazyFrames lazy = new LazyFrames(enc.bytes(), enc.count(), Replay.FORMAT);
        // Frame 39 is the last of the 40, so it is only correct if every frame before it was
        // unpacked correctly.
        assertArrayEquals(Replay.decode(new ByteArrayInputStream(enc.bytes()), 40, Replay.FORMAT, 1).get(39), lazy.get(39));
    }

    @Test
    void keysAndNumbersPack() throws Exception {
        // Held keys in bits 0..8, left clicks in 9..12, right clicks in 13..16.
        assertEquals(1, Replay.leftClicks(0x4200 | Replay.K_HELD));
        assertEquals(2, Replay.rightClicks(0x4200));
        // Keys go out as (value, run) varints: 1 x2, 641 (two bytes) x1, 0 x3.
        Replay r = new Replay();
        r.keys = new int[] {Replay.K_W, Replay.K_W, Replay.K_W | Replay.K_ATTACK | 1 << Replay.K_LEFT_SHIFT, 0, 0, 0};
        var bytes = new java.io.ByteArrayOutputStream();
        r.writeKeys(new java.io.DataOutputStream(bytes));
        var in = new java.io.DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(6, in.readInt());
        byte[] runs = new byte[in.readInt()];
        in.readFully(runs);
        // 641 has low seven bits 1 and high bits 5, so it is written as 0x81 with its continuation
        // bit set, then 5.
        assertArrayEquals(new byte[] {1, 2, (byte) 0x81, 5, 1, 0, 3}, runs);
    }

    private static Replay.Hit hit(int frame, int attacker) {
        return new Replay.Hit(frame, attacker, 3, false, true, 1f, false, "hit", false, 0, 0, 0, null, null, null);
    }

    @Test
    void reviewPicksTheCostliestMomentsApart() {
        Replay r = new Replay();
        for (int i = 0; i < 400; i++) r.frames.add(new float[18]);
        // Their three-hit combo at 100..120, then a lone reach miss at 300.
        r.hits.add(hit(100, 1));
        r.hits.add(hit(110, 1));
        r.hits.add(hit(120, 1));
        r.misses.add(new Replay.Miss(300, "reach", 3.4, "3.40 blocks", false));
        List<Review.Moment> m = Review.worst(r, 3);
        assertEquals(2, m.size());
        // Both moments open 30 frames before their anchor (100 → 70, 300 → 270). The combo closes
        // at 130, 10 frames after its last hit.
        assertEquals(70, m.get(0).start());
        assertEquals(130, m.get(0).end());
        assertTrue(m.get(0).caption().startsWith("Their combo started (3 hits)"), m.get(0).caption());
        assertEquals(270, m.get(1).start());
        assertEquals("Missed: 3.40 blocks", m.get(1).caption());
        // Only the costlier one when one is asked for; shield-marked hits count for nothing.
        assertEquals(100, Review.worst(r, 1).get(0).anchor());
        // Every hit is now marked "block", so the hits cost nothing and the miss at 300 comes
        // first.
        r.hits.replaceAll(h -> new Replay.Hit(h.frame(), 1, 3, false, true, 1f, false, "", false, 0, 0, 0, "block", null, null));
        assertEquals(300, Review.worst(r, 3).get(0).anchor());
    }
}
