package zenlero.replay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.zip.GZIPOutputStream;

import zenlero.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientChunkCache;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;

/**
 * A snapshot of the blocks around the player, copied out of the client's chunk
 * cache and run-length encoded per section, plus the block edits logged while
 * recording.
 */
public final class Terrain {

  /** Default side of the captured square, in chunks. */
  static final int MAX_CHUNKS = 10;

  /** Chunks added on each side of the requested area. */
  static final int MARGIN_CHUNKS = 2;

  /**
   * Upper bound on a side in chunks, kept here for callers that cap a render-distance capture.
   */
  public static final int MAX_RENDER_CHUNKS = 16;

  /**
   * Upper bound on a side in chunks, kept here for callers that cap an unrestricted capture.
   */
  public static final int MAX_ALL_CHUNKS = 64;

  /**
   * Origin and extent: cx0 and cz0 are in chunks, sy0 is a section y, and ncx, ncz and nsy count
   * chunks and sections. decode and forEachBlock need all six set before they run.
   */
  public int cx0, cz0, ncx, ncz, sy0, nsy;
  /** Distinct block states, as BlockStateParser strings. Entry 0 is always air. */
  public List<String> palette = new ArrayList<>();
  /** Index = ((y * ncz + z) * ncx + x) over a whole section of 4096 blocks, each
   *  a varint run then a varint palette index. {@code null} means the section
   *  was entirely air or never loaded. */
  transient Map<Integer, byte[]> sections = new HashMap<>();
  /** {tick, x, y, z, block before, block after}, in the order they happened,
   *  logged while recording. */
  public transient List<int[]> changes = new ArrayList<>();

  /**
   * Reverse of palette, so each state gets one index. Indices are handed out in first-seen order
   * and must stay in step with palette.
   */
  private transient Map<BlockState, Integer> ids = new HashMap<>();

  /**
   * Section key with x varying fastest. forEachBlock splits it back with % ncx, / ncx % ncz and /
   * (ncx * ncz).
   */
  int key(int x, int y, int z) {
    return (y * ncz + z) * ncx + x;
  }

  public int minX() { return cx0 * 16; }
  public int minZ() { return cz0 * 16; }
  public int minY() { return sy0 * 16; }

  int id(BlockState s) {
    Integer id = ids.get(s);
    if (id == null) {
      id = palette.size();
      ids.put(s, id);
      palette.add(BlockStateParser.serialize(s));
    }
    return id;
  }

  public static Terrain capture(ClientLevel level, double x0, double z0,
                                double x1, double z1, int depth) {
    return capture(level, x0, z0, x1, z1, MAX_CHUNKS, depth);
  }

  public static Terrain capture(ClientLevel level, double x0, double z0,
                                double x1, double z1, int chunks, int depth) {
    return capture(level, x0, z0, x1, z1, true, chunks, depth);
  }

  /** The square loaded around the player, in chunks a side, from the effective
   *  render distance clamped to 2..16. */
  public static int renderChunks() {
    // The render distance is clamped, then doubled plus one for the centre chunk. For example, a
    // distance of 12 gives 25, and 40 gives 33.
    return 2 * Math.max(2, Math.min(16, Minecraft.getInstance().options.getEffectiveRenderDistance())) + 1;
  }

  /** The effective render distance, at least 2. */
  public static int loadedRadius() {
    return Math.max(2, Minecraft.getInstance().options.getEffectiveRenderDistance());
  }

  /** A snapshot over an explicit range of chunks, from {@code depth} (or the
   *  bottom of the world) up to the top of the world. */
  static Snapshot snapshotChunks(ClientLevel level, int x0c, int z0c, int x1c, int z1c, int depth) {
    Terrain t = new Terrain();
    t.cx0 = x0c; t.cz0 = z0c;
    t.ncx = x1c - x0c + 1;
    t.ncz = z1c - z0c + 1;
    // depth >> 4 floors a block y to its section, negatives included: -1 >> 4 is -1. The result is
    // clamped to the world's section range.
    t.sy0 = depth == Integer.MIN_VALUE ? level.getMinSectionY()
        : Math.max(level.getMinSectionY(), Math.min(level.getMaxSectionY(), depth >> 4));
    // Always reaches the top section, inclusive.
    t.nsy = level.getMaxSectionY() - t.sy0 + 1;
    return new Snapshot(t, level);
  }

  /** Finds a chunk the client storage still holds but {@code getChunk} no
   *  longer returns. The storage is reached by reflection; any failure leaves
   *  the chunk absent. */
  static LevelChunk stillHeld(ClientLevel level, int cx, int cz) {
    try {
      // The handles are looked up once and cached. If the lookup fails partway, CHUNKS or INDEX
      // stays null, and later calls hit a caught exception and return null.
      if (STORAGE == null) {
        STORAGE = ClientChunkCache.class.getDeclaredField("storage");
        STORAGE.setAccessible(true);
        Class<?> type = STORAGE.getType();
        CHUNKS = type.getDeclaredField("chunks");
        CHUNKS.setAccessible(true);
        INDEX = type.getDeclaredMethod("getIndex", int.class, int.class);
        INDEX.setAccessible(true);
      }
      Object storage = STORAGE.get(level.getChunkSource());
      AtomicReferenceArray<?> chunks = (AtomicReferenceArray<?>) CHUNKS.get(storage);
      int i = (Integer) INDEX.invoke(storage, cx, cz);
      if (i < 0 || i >= chunks.length()) return null;
      Object held = chunks.get(i);
      // Only a chunk at exactly this position is accepted, whatever the slot holds.
      return held instanceof LevelChunk c && c.getPos().x() == cx && c.getPos().z() == cz ? c : null;
    } catch (ReflectiveOperationException | RuntimeException e) {
      return null;
    }
  }
  private static Field STORAGE, CHUNKS;
  private static Method INDEX;

  /** The bottom of the saved stack, in blocks: the player's level less the
   *  configured depth, or {@link Integer#MIN_VALUE} when the depth is not set. */
  public static int bottomFor(double playerY) {
    int depth = Config.INSTANCE.replayDepth;
    // A depth of zero or less means full height. For example, playerY 70.5 with depth 32 gives 38.
    return depth <= 0 ? Integer.MIN_VALUE : (int) Math.floor(playerY) - depth;
  }

  static Terrain capture(ClientLevel level, double x0, double z0, double x1, double z1,
                         boolean centered, int chunks, int depth) {
    Snapshot s = snapshot(level, x0, z0, x1, z1, centered, chunks, depth);
    s.step(Long.MAX_VALUE);
    return s.build();
  }

  /** The chunk range covering the given block area plus a margin, capped at
   *  {@code chunks} a side. When {@code centered}, the area is first replaced by
   *  a square of {@code chunks} around its center. */
  static Snapshot snapshot(ClientLevel level, double x0, double z0, double x1, double z1,
                           boolean centered, int chunks, int depth) {
    Terrain t = new Terrain();
    if (centered) {
      // Centering builds a square of chunks with the margin already taken off, so adding it back
      // gives exactly chunks a side. For example, chunks 10 and cx 5 give blocks 32..112, which
      // becomes chunks 0..9.
      int cx = (int) Math.floor((x0 + x1) / 2.0) >> 4;
      int cz = (int) Math.floor((z0 + z1) / 2.0) >> 4;
      x0 = (cx - chunks / 2 + MARGIN_CHUNKS) * 16;
      x1 = (cx - chunks / 2 + chunks - 1 - MARGIN_CHUNKS) * 16;
      z0 = (cz - chunks / 2 + MARGIN_CHUNKS) * 16;
      z1 = (cz - chunks / 2 + chunks - 1 - MARGIN_CHUNKS) * 16;
    }
    int x0c = ((int) Math.floor(x0) >> 4) - MARGIN_CHUNKS;
    int x1c = ((int) Math.floor(x1) >> 4) + MARGIN_CHUNKS;
    int z0c = ((int) Math.floor(z0) >> 4) - MARGIN_CHUNKS;
    int z1c = ((int) Math.floor(z1) >> 4) + MARGIN_CHUNKS;
    // An area that is too wide is recentred on its midpoint. For example, 0..20 with chunks 10
    // becomes 5..14.
    if (x1c - x0c + 1 > chunks) {
      x0c = (x0c + x1c) / 2 - chunks / 2;
      x1c = x0c + chunks - 1;
    }
    if (z1c - z0c + 1 > chunks) {
      z0c = (z0c + z1c) / 2 - chunks / 2;
      z1c = z0c + chunks - 1;
    }
    t.cx0 = x0c; t.cz0 = z0c;
    t.ncx = x1c - x0c + 1;
    t.ncz = z1c - z0c + 1;
    t.sy0 = depth == Integer.MIN_VALUE ? level.getMinSectionY()
        : Math.max(level.getMinSectionY(), Math.min(level.getMaxSectionY(), depth >> 4));
    t.nsy = level.getMaxSectionY() - t.sy0 + 1;
    return new Snapshot(t, level);
  }

  /** A capture that can be spread across frames: {@link #step} copies chunk
   *  sections, {@link #build} encodes them. */
  public static final class Snapshot {
    final Terrain t;
    private final ClientLevel level;
    private int next;
    /** {section key, copied PalettedContainer} pairs, copied so later changes to
     *  the live chunks do not affect them. */
    private final List<Object[]> copies = new ArrayList<>();

    Snapshot(Terrain t, ClientLevel level) { this.t = t; this.level = level; }

    /** Copies chunks until the time budget runs out ({@code Long.MAX_VALUE}
     *  means no limit). Returns true once every chunk has been visited. */
    public boolean step(long budgetNanos) {
      // Budget and deadline are checked before each chunk, so a budget of zero or less copies
      // nothing.
      long deadline = budgetNanos == Long.MAX_VALUE ? Long.MAX_VALUE : System.nanoTime() + budgetNanos;
      int total = t.ncx * t.ncz;
      while (next < total && (deadline == Long.MAX_VALUE || System.nanoTime() < deadline)) {
        // z varies fastest across chunks, while next keeps the position between calls.
        int i = next / t.ncz, j = next % t.ncz;
            next++;
            LevelChunk lc = level.getChunkSource().getChunk(
                t.cx0 + i, t.cz0 + j, false);
            if (lc == null) lc = stillHeld(level, t.cx0 + i, t.cz0 + j);
            if (lc == null) {
              // Not held by the client any more: use the sections the recorder
              // kept for the dropped chunk, if any.
              Object[] sections = Recorder.droppedChunk(level, t.cx0 + i, t.cz0 + j);
              if (sections == null) continue;
              for (int sy = 0; sy < t.nsy; sy++) {
                int s = level.getSectionIndexFromSectionY(t.sy0 + sy);
                // Dropped sections are indexed like the chunk's own. Indices outside the array,
                // and missing entries, are left absent.
                if (s < 0 || s >= sections.length || sections[s] == null) continue;
                copies.add(new Object[] { t.key(i, sy, j), sections[s] });
              }
              continue;
            }
            for (int sy = 0; sy < t.nsy; sy++) {
              int s = lc.getSectionIndexFromSectionY(t.sy0 + sy);
              LevelChunkSection sec = lc.getSection(s);
              // An all-air section is never stored, so encode writes flag 0 for it and decode
              // leaves it absent.
              if (sec.hasOnlyAir()) continue;
              copies.add(new Object[] {
                  t.key(i, sy, j), sec.getStates().copy() });
            }
      }
      return next >= total;
    }

    /** Turns the copies into the run-length encoded section bytes. */
    public Terrain build() {
      // Air is registered first so that it always gets index 0.
      t.id(Blocks.AIR.defaultBlockState());
      for (Object[] c : copies) {
        PalettedContainer<BlockState> states = (PalettedContainer<BlockState>) c[1];
        ByteArrayOutputStream sec = new ByteArrayOutputStream(64);
        int prev = -1, run = 0;
        // Blocks are visited y, then z, then x, so block k is at x = k & 15, z = k >> 4 & 15, y =
        // k >> 8. For example, k 300 is x 12, z 2, y 1.
        for (int y = 0; y < 16; y++)
          for (int z = 0; z < 16; z++)
            for (int x = 0; x < 16; x++) {
              int id = t.id(states.get(x, y, z));
              if (id == prev) run++;
              else { if (run > 0) { Replay.varint(sec, run); Replay.varint(sec, prev); } prev = id; run = 1; }
            }
        // A section always has 4096 blocks, so run is at least 1 here and the last run is flushed.
        Replay.varint(sec, run); Replay.varint(sec, prev);
        t.sections.put((Integer) c[0], sec.toByteArray());
      }
      copies.clear();
      return t;
    }
  }

  /** Receives blocks from {@link #forEachBlock}. */
  public interface BlockSink { void block(int x, int y, int z, BlockState s); }

  /** Captures a square of {@code side} chunks around the given chunk and reports
   *  its size and the time the copy took in one line. */
  public static String measure(ClientLevel level, int cxCenter, int czCenter, int side, int depth) {
    long t0 = System.nanoTime();
    int half = side / 2;
    // The MARGIN_CHUNKS inset cancels capture's margin, so the range is exactly side chunks. The
    // timing covers the copy only, not the encoding or compression.
    Terrain t = capture(level, (cxCenter - half + MARGIN_CHUNKS) * 16, (czCenter - half + MARGIN_CHUNKS) * 16,
        (cxCenter - half + side - 1 - MARGIN_CHUNKS) * 16, (czCenter - half + side - 1 - MARGIN_CHUNKS) * 16,
        false, side, depth);
    long copied = System.nanoTime();
    byte[] encoded = t.encode();
    byte[] json = Replay.GSON.toJson(t.palette).getBytes(StandardCharsets.UTF_8);
    ByteArrayOutputStream gz = new ByteArrayOutputStream();
    try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
      out.write(json); out.write(encoded);
    } catch (IOException e) { return "failed"; }
    return String.format(Locale.ROOT,
        "%d x %d blocks, %s: %,d bytes (%d of %d sections not air, %d block types), copied in %d ms",
        t.ncx * 16, t.ncz * 16, depth == Integer.MIN_VALUE ? "full height" : "from y " + t.minY() + " up",
        gz.size(), t.sections.size(), t.ncx * t.ncz * t.nsy, t.palette.size(),
        (copied - t0) / 1_000_000);
  }

    boolean contains(int x, int y, int z) {
    // Bounds are half-open on every axis.
    return x >= minX() && x < minX() + ncx * 16 && z >= minZ()
        && z < minZ() + ncz * 16 && y >= minY() && y < minY() + nsy * 16;
  }

  /** Records one edit while recording, if it lies inside the terrain and the
   *  state actually changed. */
    void logChange(int tick, int x, int y, int z, BlockState before, BlockState after) {
    // Block states are shared instances, so identity compares them. An unseen state is appended to
    // palette.
    if (contains(x, y, z) && before != after)
      changes.add(new int[] { tick, x, y, z, id(before), id(after) });
  }

  /** Hands every non-air block of the stored sections to the sink, with states
   *  looked up in the given palette. */
  public void forEachBlock(BlockState[] palette, BlockSink sink) {
    for (Map.Entry<Integer, byte[]> s : sections.entrySet()) {
      int i = s.getKey(), x0 = minX() + i % ncx * 16,
          z0 = minZ() + i / ncx % ncz * 16, y0 = minY() + i / (ncx * ncz) * 16;
      byte[] run = s.getValue();
      int[] at = { 0 };
      for (int n = 0, len; n < 4096; n += len) {
        len = varint(run, at);
        // The palette argument must be index-aligned with this palette, as states() returns it.
        // Air runs still advance n.
        BlockState state = palette[varint(run, at)];
        if (state.isAir()) continue;
        for (int k = n; k < n + len; k++)
          sink.block(x0 + (k & 15), y0 + (k >> 8), z0 + (k >> 4 & 15), state);
      }
    }
  }

  /** The states this terrain was made with, in the order its palette lists them,
   *  so a loop does not parse strings for every block. A name Minecraft will no
   *  longer accept drops to air. */
  public BlockState[] states() {
    BlockState[] out = new BlockState[palette.size()];
    for (int i = 0; i < out.length; i++) {
      try {
        out[i] = BlockStateParser.parseForBlock(
            BuiltInRegistries.BLOCK,
            palette.get(i), false).blockState();
      } catch (Exception e) { out[i] = Blocks.AIR.defaultBlockState(); }
    }
    return out;
  }

  /** Number of blocks in the stored sections. */
  public int blockCount() { return sections.size() * 4096; }

  private static int varint(byte[] b, int[] at) {
    int v = 0, shift = 0, c;
    // Seven bits per byte, low bits first, with the high bit meaning more follows. For example,
    // 0xAC 0x02 reads as 300.
    do { c = b[at[0]++]; v |= (c & 0x7f) << shift; shift += 7; } while ((c & 0x80) != 0);
    return v;
  }

  public byte[] encode() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // One flag byte per section key in key order, so positions are implicit.
    for (int i = 0; i < ncx * ncz * nsy; i++) {
      byte[] sec = sections.get(i);
      if (sec == null) out.write(0);
      else { out.write(1); out.write(sec, 0, sec.length); }
    }
    Replay.varint(out, changes.size());
    int prev = 0;
    for (int[] c : changes) {
      // Ticks are stored as deltas from the previous change, and coordinates relative to the
      // minimum corner. contains() keeps coordinates non-negative.
      Replay.varint(out, c[0] - prev); prev = c[0];
      Replay.varint(out, c[1] - minX()); Replay.varint(out, c[2] - minY()); Replay.varint(out, c[3] - minZ());
      Replay.varint(out, c[4]); Replay.varint(out, c[5]);
    }
    return out.toByteArray();
  }

  public void decode(InputStream in) throws IOException {
    sections = new HashMap<>();
    for (int i = 0; i < ncx * ncz * nsy; i++) {
      int flag = in.read();
      if (flag < 0) throw new IOException("terrain ends early");
      if (flag == 0) continue;
      ByteArrayOutputStream sec = new ByteArrayOutputStream(64);
      // Each section's runs are re-encoded only after checking them, and must total exactly 4096
      // blocks.
      for (int n = 0; n < 4096;) {
        int len = (int) Replay.readVarint(in), id = (int) Replay.readVarint(in);
        // Runs must stay within the section's 4096 blocks and point into the palette.
        if (len <= 0 || n + len > 4096 || id < 0 || id >= palette.size())
          throw new IOException("bad terrain");
        Replay.varint(sec, len); Replay.varint(sec, id);
        n += len;
      }
      sections.put(i, sec.toByteArray());
    }
    changes = new ArrayList<>();
    int n = (int) Replay.readVarint(in), tick = 0;
    for (int i = 0; i < n; i++) {
      tick += (int) Replay.readVarint(in);
      changes.add(new int[] { tick, minX() + (int) Replay.readVarint(in),
          minY() + (int) Replay.readVarint(in), minZ() + (int) Replay.readVarint(in),
          (int) Replay.readVarint(in), (int) Replay.readVarint(in) });
    }
  }
}
