/*
 * Records the world during a session and rebuilds it during playback. While recording, each loaded
 * chunk is copied, run-length encoded over a shared palette of serialized block states and
 * deflated on the packer pool; block changes are logged with their frame. write stores the
 * palette, the frame-sorted versions and the changes, with frames stored as deltas, and read loads
 * them back and indexes them per chunk. During playback, tick moves cursors over versions and
 * changes, applies changes to loaded chunks, builds missing chunks nearest-first under a time
 * budget and drops chunks that leave the window.
 */
package zenlero.replay;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import zenlero.arena.Arena;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;

/**
 * The play session's world, built from chunks seen during recording.
 * Block state is stored per chunk as run-length palette ids, plus the
 * recorded block changes, so any replay frame can be rebuilt: the chunk
 * version at or before it, then the changes in between. Chunks are
 * loaded into the client world within a sliding radius.
 */
public final class SessionWorld {

    /** Viewing radius around the playback player, in chunks. */
    public static final int RADIUS = 10;
    /** Per-tick CPU budget for chunk builds on the client thread. */
    static final long BUILD_BUDGET_NS = 4_000_000L;
    /** Cap on recorded block changes. */
    static final int MAX_CHANGES = 2_000_000;

    /** A deflated, palette-remapped snapshot of one chunk from one frame onward. */
    record Version(int frame, int cx, int cz, int minSectionY, int sections, byte[] packed) {}

    // ── Recording side ──
    final List<String> palette = new ArrayList<>();
    /**
     * Reverse of palette: maps each state to its index so that equal states share one id.
     */
    private final Map<BlockState, Integer> ids = new HashMap<>();
    /**
     * Appended from packer threads, so every access is synchronized on the list. After read it
     * holds the versions in file order, which write sorted by frame; tick's version cursor relies
     * on that order.
     */
    final List<Version> versions = new ArrayList<>();
    /**
     * Last raw (undeflated) encoding per packed chunk key, used to skip a version whose blocks
     * match the previous one for that chunk.
     */
    private final Map<Long, byte[]> lastRaw = new HashMap<>(); // dedupe unchanged re-sends
    /**
     * Holds raw BlockState objects; write turns them into palette ids.
     */
    final List<Object[]> changeLog = new ArrayList<>(); // {frame, x, y, z, BlockState}
    private final ExecutorService packer;

    /**
     * Recording constructor; chunk packing is submitted to the given pool.
     */
    SessionWorld(ExecutorService packer) {
        this.packer = packer;
        // Registering air first makes it id 0.
        id(Blocks.AIR.defaultBlockState()); // id 0 is always air
    }

    /**
     * Returns the palette id for a state, appending the state's serialized form to palette on
     * first sight. Ids are dense and in first-seen order.
     */
    private int id(BlockState state) {
        Integer found = ids.get(state);
        if (found == null) {
            found = palette.size();
            ids.put(state, found);
            palette.add(BlockStateParser.serialize(state));
        }
        return found;
    }

    /**
     * Snapshots a freshly-loaded chunk; packing runs on the packer pool.
     */
    void chunkLoaded(int frame, LevelChunk chunk, int minSectionY) {
        // Each non-air section's state container is copied here, on the caller's thread, so the
        // packer works on a snapshot rather than the live chunk. Air-only sections stay null and
        // are later encoded as a single 0 byte.
        LevelChunkSection[] sections = chunk.getSections();
        Object[] copies = new Object[sections.length];
        for (int i = 0; i < sections.length; i++) {
            if (!sections[i].hasOnlyAir()) copies[i] = sections[i].getStates().copy();
        }
        int cx = chunk.getPos().x(), cz = chunk.getPos().z();
        packer.submit(() -> pack(frame, cx, cz, minSectionY, copies));
    }

    /**
     * Encodes each section as a flag byte (0 for empty, 1 for present) followed by varint (run
     * length, id) pairs that cover all 4096 cells. The result is deflated and added as a Version,
     * unless it equals the last encoding stored for this chunk.
     */
    private void pack(int frame, int cx, int cz, int minSectionY, Object[] sections) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream(1024);
        for (Object section : sections) {
            if (section == null) {
                raw.write(0);
                continue;
            }
            raw.write(1);
            // Run-length over palette ids in iteration order.
            @SuppressWarnings("unchecked")
            PalettedContainer<BlockState> container = (PalettedContainer<BlockState>) section;
            // runId -1 never equals a real id, so the first cell always opens a run and no empty
            // run is written.
            int runId = -1, runLen = 0;
            // Cells are visited y, then z, then x, so cell j in a section is y*256 + z*16 + x.
            // build relies on this layout.
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        int idv = id(container.get(x, y, z));
                        if (idv == runId) {
                            runLen++;
                        } else {
                            if (runLen > 0) {
                                Replay.varint(raw, runLen);
                                Replay.varint(raw, runId);
                            }
                            runId = idv;
                            runLen = 1;
                        }
                    }
                }
            }
            // Flushes the final run; it is always non-empty because each section has 4096 cells.
            Replay.varint(raw, runLen);
            Replay.varint(raw, runId);
        }
        byte[] bytes = raw.toByteArray();
        long key = ChunkPos.pack(cx, cz);
        byte[] prev = lastRaw.get(key);
        // Identical re-sends of an unchanged chunk yield equal bytes and add no version.
        if (prev != null && Arrays.equals(prev, bytes)) return;
        lastRaw.put(key, bytes);
        Deflater def = new Deflater(6);
        def.setInput(bytes);
        def.finish();
        ByteArrayOutputStream comp = new ByteArrayOutputStream(bytes.length / 4 + 16);
        byte[] buf = new byte[8192];
        while (!def.finished()) comp.write(buf, 0, def.deflate(buf));
        def.end();
        synchronized (versions) {
            versions.add(new Version(frame, cx, cz, minSectionY, sections.length, comp.toByteArray()));
        }
    }

    /** Records a world block change. */
    void blockChanged(int frame, BlockPos pos, BlockState state) {
        // Changes past the cap are silently dropped; read rejects counts above it.
        if (changeLog.size() >= MAX_CHANGES) return;
        changeLog.add(new Object[]{frame, pos.getX(), pos.getY(), pos.getZ(), state});
    }

    /** Writes the palette, chunk versions and block changes. */
    void write(DataOutputStream out) throws IOException {
        // Ids for change states are assigned before the palette is written, so the palette also
        // covers states seen only in changes.
        int[] changeIds = new int[changeLog.size()];
        for (int i = 0; i < changeIds.length; i++) {
            changeIds[i] = id((BlockState) changeLog.get(i)[4]);
        }
        out.writeInt(palette.size());
        for (String name : palette) out.writeUTF(name);
        List<Version> sorted;
        synchronized (versions) {
            sorted = new ArrayList<>(versions);
        }
        // Sorting by frame lets playback walk versions with a forward cursor.
        sorted.sort(Comparator.comparingInt(Version::frame));
        out.writeInt(sorted.size());
        for (Version version : sorted) {
            out.writeInt(version.frame());
            out.writeInt(version.cx());
            out.writeInt(version.cz());
            out.writeInt(version.minSectionY());
            out.writeInt(version.sections());
            out.writeInt(version.packed().length);
            out.write(version.packed());
        }
        out.writeInt(changeIds.length);
        int prevFrame = 0;
        for (int i = 0; i < changeIds.length; i++) {
            Object[] change = changeLog.get(i);
            int frameNr = (int) change[0];
            // Frames are written as the difference from the previous change; read adds them back
            // up. Example: frames 5, 5, 9 are stored as 5, 0, 4.
            out.writeInt(frameNr - prevFrame);
            prevFrame = frameNr;
            out.writeInt((int) change[1]);
            out.writeInt((int) change[2]);
            out.writeInt((int) change[3]);
            out.writeInt(changeIds[i]);
        }
    }

    // ── Playback side ──
    private final Map<Long, List<Version>> byChunk = new HashMap<>();
    /** Block changes in recorded order: {frame, x, y, z, stateId}. */
    private int[][] changes = new int[0][];
    /** Change indices per chunk, for targeted sync on version loads. */
    private final Map<Long, int[]> changesByChunk = new HashMap<>();
    /** Chunk states: {version index, synced to change frame}. */
    private final Map<Long, int[]> loaded = new HashMap<>();
    /**
     * Frame last shown by tick; -1 means nothing shown yet, so any frame counts as moving forward.
     */
    private int shownAt = -1;
    private int versionCursor;
    private int changeCursor;
    /**
     * MIN_VALUE never matches a real chunk coordinate, so the first tick always moves the view
     * center.
     */
    private int camCx = Integer.MIN_VALUE, camCz;

    /** Chunks currently loaded as versioned chunks. */
    public int chunksLoaded() { return loaded.size(); }
    /** Chunks with stored versions. */
    public int chunkCount() { return byChunk.size(); }

    /**
     * Playback constructor; there is no packer pool, so chunkLoaded must not be used on this
     * instance.
     */
    SessionWorld() {
        this.packer = null; // playback-only instance
    }

    /**
     * Reads the layout produced by write, in the same order. Versions are grouped per chunk into
     * byChunk, and change indices per chunk into changesByChunk. Negative lengths, short reads,
     * out-of-range change counts and state ids outside the palette raise IOException.
     */
    static SessionWorld read(DataInputStream in) throws IOException {
        SessionWorld world = new SessionWorld();
        int paletteSize = in.readInt();
        for (int i = 0; i < paletteSize; i++) world.palette.add(in.readUTF());
        int versionCount = in.readInt();
        for (int i = 0; i < versionCount; i++) {
            int frame = in.readInt();
            int cx = in.readInt();
            int cz = in.readInt();
            int minSectionY = in.readInt();
            int sections = in.readInt();
            int packedLength = in.readInt();
            if (packedLength < 0) throw new IOException("Invalid chunk data length: " + packedLength);
            byte[] packed = in.readNBytes(packedLength);
            if (packed.length != packedLength) throw new java.io.EOFException();
            Version version = new Version(frame, cx, cz, minSectionY, sections, packed);
            world.versions.add(version);
            // Per-chunk lists keep file order, which is ascending frame, as versionAt expects.
            world.byChunk.computeIfAbsent(ChunkPos.pack(cx, cz), key -> new ArrayList<>()).add(version);
        }
        int changeCount = in.readInt();
        if (changeCount < 0 || changeCount > MAX_CHANGES) throw new IOException("Invalid block change count: " + changeCount);
        world.changes = new int[changeCount][];
        int frame = 0;
        Map<Long, IntArrayList> byChunkChanges = new HashMap<>();
        for (int i = 0; i < changeCount; i++) {
            frame += in.readInt();
            int[] change = {frame, in.readInt(), in.readInt(), in.readInt(), in.readInt()};
            if (change[4] < 0 || change[4] >= paletteSize) throw new IOException("Invalid block state id: " + change[4]);
            world.changes[i] = change;
            // Block coordinates shift right by 4 to give the chunk. Example: x -1 gives chunk -1,
            // and x 17 gives chunk 1.
            byChunkChanges.computeIfAbsent(ChunkPos.pack(change[1] >> 4, change[3] >> 4), key -> new IntArrayList()).add(i);
        }
        byChunkChanges.forEach((key, list) -> world.changesByChunk.put(key, list.toIntArray()));
        return world;
    }

    // ── Playback ──

    private BlockState[] states;

    /**
     * Parses the palette into block states once and caches them. Entries that fail to parse become
     * air, so ids stay valid array indices.
     */
    private BlockState[] states() {
        if (states == null) {
            states = new BlockState[palette.size()];
            for (int i = 0; i < states.length; i++) {
                try {
                    states[i] = BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, palette.get(i), false).blockState();
                } catch (Exception e) {
                    states[i] = Blocks.AIR.defaultBlockState();
                }
            }
        }
        return states;
    }

    /** Latest stored version of a chunk at or before a frame. */
    private static int versionAt(List<Version> chunkVersions, int frame) {
        // Scans in frame order and keeps the last version whose frame is not past the given frame.
        // When every version is later than the frame, index 0 is returned.
        int index = 0;
        for (int i = 0; i < chunkVersions.size() && chunkVersions.get(i).frame() <= frame; i++) {
            index = i;
        }
        return index;
    }

    /**
     * Advances playback to frame around the player's chunk. It moves the view center, updates
     * cursors, applies due changes, builds chunks, then drops distant ones. Must run on the client
     * thread, because it edits the level directly.
     */
    public void tick(ClientLevel level, double playerX, double playerZ, int frame) {
        int cx = Mth.floor(playerX) >> 4, cz = Mth.floor(playerZ) >> 4;
        if (cx != camCx || cz != camCz) {
            camCx = cx;
            camCz = cz;
            // Move the chunk-source view center with the player so the
            // storage radius slides along.
            level.getChunkSource().updateViewCenter(cx, cz);
        }
        // Changes cannot be undone, so going back rebuilds every loaded chunk from its stored
        // version. The cursors are recomputed from zero and skip past work the rebuild will cover.
        if (frame < shownAt) {
            // Scrubbing back: mark every loaded chunk for rebuild.
            for (int[] state : loaded.values()) state[0] = -1;
            // Cursors mark the first version and the first change whose frame is still ahead of
            // the shown frame.
            versionCursor = 0;
            changeCursor = 0;
            while (versionCursor < versions.size() && versions.get(versionCursor).frame() <= frame) versionCursor++;
            while (changeCursor < changes.length && changes[changeCursor][0] <= frame) changeCursor++;
        } else {
            // Versions becoming visible mark their loaded chunk for rebuild.
            while (versionCursor < versions.size() && versions.get(versionCursor).frame() <= frame) {
                Version version = versions.get(versionCursor++);
                int[] state = loaded.get(ChunkPos.pack(version.cx(), version.cz()));
                // A chunk with a new version is rebuilt from that version, not patched.
                if (state != null) state[0] = -1;
            }
            // Replay block changes reached since the last tick.
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            BlockState[] palette = states();
            while (changeCursor < changes.length && changes[changeCursor][0] <= frame) {
                int[] change = changes[changeCursor++];
                int[] chunk = loaded.get(ChunkPos.pack(change[1] >> 4, change[3] >> 4));
                // Unloaded chunks and chunks awaiting rebuild pick up these changes when build
                // replays the chunk's change list.
                if (chunk == null || chunk[0] < 0) continue; // will be synced at build
                // Flag 3 applies the change to the live level.
                level.setBlock(pos.set(change[1], change[2], change[3]), palette[change[4]], 3);
                chunk[1] = change[0];
            }
        }
        shownAt = frame;
        // Load missing chunks nearest-first under the time budget.
        long deadline = System.nanoTime() + BUILD_BUDGET_NS;
        // Ring r holds the cells whose Chebyshev distance from the player's chunk equals r, so
        // nearer rings are built first. The deadline is checked at each loop level, so any unbuilt
        // chunks wait for later ticks.
        for (int ring = 0; ring <= RADIUS; ring++) {
            if (System.nanoTime() >= deadline) break;
            for (int dx = -ring; dx <= ring; dx++) {
                if (System.nanoTime() >= deadline) break;
                for (int dz = -ring; dz <= ring; dz++) {
                    if (System.nanoTime() >= deadline) break;
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    // Trims square corners to a disk. Example: ring 10 with dx 10 and dz 3 gives
                    // 109, which is over 100, so it is skipped.
                    if (dx * dx + dz * dz > RADIUS * RADIUS) continue;
                    long key = ChunkPos.pack(cx + dx, cz + dz);
                    List<Version> chunkVersions = byChunk.get(key);
                    if (chunkVersions == null) continue;
                    int[] loadedState = loaded.get(key);
                    // Build only chunks not loaded yet or marked for rebuild.
                    if (loadedState == null || loadedState[0] < 0) {
                        build(level, key, chunkVersions, frame);
                    }
                }
            }
        }
        // Drop chunks that drifted out of the window.
        for (var it = loaded.entrySet().iterator(); it.hasNext(); ) {
            var entry = it.next();
            int ecx = ChunkPos.getX(entry.getKey()), ecz = ChunkPos.getZ(entry.getKey());
            // The drop distance is 3 chunks beyond the build radius, per axis, so chunks near the
            // edge are not dropped and rebuilt on small moves.
            if (Math.abs(ecx - cx) > RADIUS + 3 || Math.abs(ecz - cz) > RADIUS + 3) {
                level.getChunkSource().drop(new ChunkPos(ecx, ecz));
                it.remove();
            }
        }
    }

    /**
     * Builds a fresh chunk from the version in effect at frame. It then replays this chunk's
     * recorded changes from that version's frame through frame, installs the chunk, and records
     * {version index, last applied change frame}.
     */
    private void build(ClientLevel level, long key, List<Version> chunkVersions, int frame) {
        int index = versionAt(chunkVersions, frame);
        Version version = chunkVersions.get(index);
        LevelChunk chunk = new LevelChunk(level, new ChunkPos(version.cx(), version.cz()));
        BlockState[] palette = states();
        try {
            Inflater inf = new Inflater();
            inf.setInput(version.packed());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(version.packed().length * 4 + 64);
            byte[] buf = new byte[8192];
            while (!inf.finished()) {
                int n = inf.inflate(buf);
                // Stops when no output is produced and more input or a dictionary is needed, so
                // truncated data ends decoding instead of looping forever.
                if (n == 0 && (inf.needsInput() || inf.needsDictionary())) break;
                bytes.write(buf, 0, n);
            }
            inf.end();
            ByteArrayInputStream in = new ByteArrayInputStream(bytes.toByteArray());
            LevelChunkSection[] sections = chunk.getSections();
            for (int i = 0; i < version.sections(); i++) {
                // A 0 flag means an empty section; -1 (end of stream) also skips.
                if (in.read() <= 0) continue;
                LevelChunkSection section = null;
                int sectionIndex = level.getSectionIndexFromSectionY(version.minSectionY() + i);
                // Sections outside the level's height range are still decoded, with a null target,
                // to keep the stream aligned.
                if (sectionIndex >= 0 && sectionIndex < sections.length) section = sections[sectionIndex];
                int pos = 0;
                while (pos < 16 * 16 * 16) {
                    int run = (int) Replay.readVarint(in);
                    int idv = (int) Replay.readVarint(in);
                    if (run <= 0) throw new IOException("Invalid run length: " + run);
                    BlockState state = idv >= 0 && idv < palette.length ? palette[idv] : Blocks.AIR.defaultBlockState();
                    // Air runs are skipped because a new chunk already starts as air.
                    if (section != null && !state.isAir()) {
                        for (int j = pos; j < pos + run && j < 16 * 16 * 16; j++) {
                            // Undoes pack's order. Example: j 291 = 1*256 + 2*16 + 3 gives x 3, y
                            // 1, z 2. Runs that overshoot 4096 are clipped.
                            section.setBlockState(j & 15, j >> 8, (j >> 4) & 15, state, false);
                        }
                    }
                    pos += run;
                }
            }
        } catch (IOException | DataFormatException e) {
            // Corrupt data: leave the chunk as decoded so far rather than crash.
        }
        // Apply this chunk's recorded changes from the version's frame up to
        // the current frame.
        int[] chunkChanges = changesByChunk.get(key);
        int syncedTo = version.frame();
        if (chunkChanges != null) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int changeIndex : chunkChanges) {
                int[] change = changes[changeIndex];
                // Changes from before the version's frame are already in its snapshot.
                if (change[0] < version.frame()) continue;
                // Stops at the first change past frame, relying on the chunk's change list being
                // in recorded order.
                if (change[0] > frame) break;
                chunk.setBlockState(pos.set(change[1], change[2], change[3]), palette[change[4]], 0);
                syncedTo = change[0];
            }
        }
        // Only now is the chunk handed to the level, after all blocks are set on it.
        Arena.loadChunkInto(level, chunk);
        loaded.put(key, new int[]{index, syncedTo});
    }

    /**
     * Removes every built chunk and resets the cursors and the camera. The next tick therefore
     * starts from scratch, moving the view center and rebuilding around the player.
     */
    public void clear(ClientLevel level) {
        for (Long key : loaded.keySet()) {
            level.getChunkSource().drop(new ChunkPos(ChunkPos.getX(key), ChunkPos.getZ(key)));
        }
        loaded.clear();
        shownAt = -1;
        versionCursor = 0;
        changeCursor = 0;
        camCx = Integer.MIN_VALUE;
    }
}
