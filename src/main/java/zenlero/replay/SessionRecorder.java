/*
 * Records play outside the arena, one frame per client tick: the local player's pose and key
 * presses, nearby entities, gear changes, chat, packet-derived events, hits, misses, and chunk and
 * block changes. tick drives it, ending the current recording when the level object changes or
 * MAX_FRAMES is reached, then starting a fresh one. Each hook appends only while rec is set and
 * the level matches. All state is static and shared. finish hands a snapshot to a single
 * background thread that writes a gzipped .mclr file, and quit waits up to 20 seconds for that
 * write.
 */
package zenlero.replay;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import zenlero.Config;
import zenlero.Fight;
import zenlero.Hud;
import zenlero.Reach;
import zenlero.arena.Arena;
import zenlero.arena.ArenaGhost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

import org.slf4j.LoggerFactory;

/** Records whole play sessions outside the arena into .mclr files. */
public final class SessionRecorder {
    /**
     * At 20 frames a second (status derives seconds as frame / 20), 216,000 frames is three hours;
     * past that, tick closes the recording and starts a new part. MAX_TRACKED caps how many
     * entities are followed in one tick.
     */
    static final int MAX_FRAMES = 216_000, MAX_TRACKED = 256;
    static final int MIN_FRAMES = 200;               // 10 seconds
    /**
     * 256 << 20 is 268,435,456 bytes; once the event buffer grows past it, event silently drops
     * further events.
     */
    static final int MAX_EVENT_BYTES = 256 << 20;
    // saves are packed and gzipped on this background thread
    private static final ExecutorService PACKER = Executors.newSingleThreadExecutor(r -> {
        // A daemon thread does not keep the JVM alive, which is why quit waits on the save.
        Thread t = new Thread(r, "ZenleRo session packer");
        t.setDaemon(true); t.setPriority(Thread.NORM_PRIORITY - 1);
        return t;
    });
    /**
     * The executor has one thread, so tasks run in submission order; once this latest save
     * completes, every earlier save has completed too.
     */
    private static Future<?> lastSave;

    /**
     * One followed entity. index is its position in tracks and the number events and hits use to
     * refer to it; gearKey is the last joined gear string, used to spot changes.
     */
    private static final class Track {
        final Replay.Track meta = new Replay.Track();
        final FrameEncoder frames = new FrameEncoder(1, 256);
        final int index; String gearKey = "";
        Track(int index) { this.index = index; }
    }

    /**
     * level is compared by identity, so a new level object ends the recording even on the same
     * server.
     */
    private static Replay rec; private static Object level; private static FrameEncoder you;
    /**
     * Holds one press value per frame; finish writes them only when the count matches frame.
     */
    private static final IntArrayList keys = new IntArrayList();
    private static final List<Track> tracks = new ArrayList<>();
    /**
     * Entity id to track, for entities in range this tick. An entity that leaves and returns gets
     * a new track with a new index.
     */
    private static final Int2ObjectOpenHashMap<Track> live = new Int2ObjectOpenHashMap<>();
    private static ByteArrayOutputStream eventBytes; private static DataOutputStream events;
    /**
     * part counts recordings since recording last became impossible; tick resets it to 0 there.
     */
    private static int eventCount, lastEventFrame, frame, part; private static SessionWorld world;
    private static String yourGear = "";

    public static boolean recording() { return rec != null; }

    public static void tick(Minecraft mc, int press) {
        if (!Config.INSTANCE.recordSessions || mc.level == null || mc.player == null) {
            // not recordable: close any running recording and start numbering parts again
            if (rec != null) finish(); part = 0; return;
        }
        // While the arena is active, frames stop advancing but the recording stays open, so arena
        // time is simply absent from it.
        if (Arena.active()) return;
        if (rec != null && (mc.level != level || frame >= MAX_FRAMES)) finish();
        if (rec == null) start(mc);
        // Two nine-value slots, each with its flag at offset 8, which relative walks in steps of
        // nine.
        double[] f = new double[18]; Recorder.put(f, 0, mc.player);
        you.add(relative(f)); keys.add(press);
        // Gear is compared every 10 frames, i.e. twice a second, and a GEAR event with ref -1
        // marks the local player.
        if (frame % 10 == 0) { String g = String.join("|", Recorder.gear(mc.player));
            if (!g.equals(yourGear)) { yourGear = g; event(Replay.Event.GEAR, g, 0, -1); } }
        // frame is advanced last, so events raised during this tick carry this tick's frame.
        others(mc); frame++;
    }

    /**
     * Resets all per-recording state. The player's position becomes the origin that every stored
     * coordinate is measured from.
     */
    private static void start(Minecraft mc) {
        rec = new Replay(); rec.session = true; rec.time = System.currentTimeMillis();
        rec.you = mc.player.getName().getString(); rec.foe = "nobody"; rec.server = Recorder.where(mc);
        rec.ox = mc.player.getX(); rec.oy = mc.player.getY(); rec.oz = mc.player.getZ();
        rec.youGear = Recorder.gear(mc.player); rec.youScale = Recorder.scale(mc.player);
        rec.youRange = Reach.of(mc.player).max(); yourGear = String.join("|", rec.youGear);
        level = mc.level; you = new FrameEncoder(2, 65536); keys.clear(); tracks.clear(); live.clear();
        eventBytes = new ByteArrayOutputStream(65536); events = new DataOutputStream(eventBytes);
        eventCount = 0; lastEventFrame = 0; frame = 0;
        world = new SessionWorld(PACKER);
        part++; LoggerFactory.getLogger("zenlero").info("[zenlero] session recording started on {} (part {})", rec.server, part);
        // With render distance 12, r is 14, so a 29 by 29 square of 841 chunks is queried. Passing
        // false returns already-loaded chunks only, and these are logged at frame 0.
        int r = Math.max(2, mc.options.getEffectiveRenderDistance()) + 2;
        ChunkPos c = mc.player.chunkPosition();
        for (int x = c.x() - r; x <= c.x() + r; x++) for (int z = c.z() - r; z <= c.z() + r; z++) {
            LevelChunk ch = mc.level.getChunkSource().getChunk(x, z, false);
            if (ch != null) world.chunkLoaded(0, ch, mc.level.getMinSectionY());
        }
    }

    /** Frame as floats with positions relative to the recording origin; a slot without flag 8 reuses the first slot's position */
    private static float[] relative(double[] f) {
        // Example: with ox = 100, an x of 105.5 is stored as 5.5.
        float[] o = new float[f.length];
        for (int i = 0; i < f.length; i++) o[i] = (float) f[i];
        // Slot 0 is converted before any later slot, so a slot lacking the flag copies the first
        // slot's already-relative position.
        for (int i = 0; i < f.length; i += 9) {
            if ((((int) f[i + 8]) & Replay.PRESENT) == 0) { o[i] = o[0]; o[i + 1] = o[1]; o[i + 2] = o[2]; }
            else { o[i] = (float) (f[i] - rec.ox); o[i + 1] = (float) (f[i + 1] - rec.oy); o[i + 2] = (float) (f[i + 2] - rec.oz); }
        }
        return o;
    }

    // reused across ticks
    private static final ArrayList<Entity> nearBuf = new ArrayList<>();
    private static final IntOpenHashSet seen = new IntOpenHashSet();

    private static void others(Minecraft mc) {
        // Example: 12 render chunks gives (6 + 1) * 16 = 112 blocks. Only horizontal distance
        // counts; height is ignored.
        var me = mc.player; double range = (Terrain.renderChunks() / 2 + 1) * 16.0;
        nearBuf.clear();
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e == me || Recorder.skip(e)) continue;
            double dx = e.getX() - me.getX(), dz = e.getZ() - me.getZ();
            if (dx * dx + dz * dz <= range * range) nearBuf.add(e);
        }
        // Beyond 256 candidates, only the nearest are kept, measured by full 3D distance.
        if (nearBuf.size() > MAX_TRACKED) {
            nearBuf.sort(Comparator.comparingDouble(e -> e.distanceToSqr(me)));
            nearBuf.subList(MAX_TRACKED, nearBuf.size()).clear();
        }
        seen.clear();
        for (Entity e : nearBuf) {
            Track t = live.get(e.getId());
            if (t == null) { t = track(mc, e); live.put(e.getId(), t); }
            double[] f = new double[9]; Recorder.put(f, 0, e);
            // Invisible entities keep getting frames, but with the present flag cleared.
            if (e.isInvisible()) f[8] = (int) f[8] & ~Replay.PRESENT;
            float[] r = new float[9];
            for (int i = 0; i < 9; i++) r[i] = (float) f[i];
            // Only the position is made relative; the other six values are copied as floats.
            r[0] = (float) (f[0] - rec.ox); r[1] = (float) (f[1] - rec.oy); r[2] = (float) (f[2] - rec.oz);
            t.frames.add(r);
            // Each track checks gear every 20 frames, offset by its index so checks spread across
            // ticks; index 3 checks at frames 17, 37, 57 and so on.
            if (e instanceof LivingEntity le && (frame + t.index) % 20 == 0) {
                String g = String.join("|", Recorder.gear(le));
                if (!g.equals(t.gearKey)) { t.gearKey = g; event(Replay.Event.GEAR, g, 0, t.index); }
            }
            seen.add(e.getId());
        }
        // Ids not seen this tick lose their live entry. Their Track stays in tracks and is still
        // saved.
        for (var it = live.int2ObjectEntrySet().iterator(); it.hasNext(); ) if (!seen.contains(it.next().getIntKey())) it.remove();
        nearBuf.clear();
    }

    private static Track track(Minecraft mc, Entity e) {
        Track t = new Track(tracks.size()); tracks.add(t);
        // start is the frame of the track's first entry, so a reader can align its frames with the
        // player's.
        t.meta.start = frame; t.meta.type = Recorder.typeOf(e); t.meta.ghost = e instanceof ArenaGhost;
        if (e instanceof Player) { t.meta.name = e.getName().getString();
            // A UUID is kept only for real players, not arena ghosts. Other entities get a name
            // only when custom-named.
            if (!t.meta.ghost) t.meta.uuid = e.getUUID().toString(); }
        else if (e.hasCustomName()) t.meta.name = e.getName().getString();
        if (e instanceof LivingEntity le) { t.meta.gear = Recorder.gear(le); t.meta.scale = Recorder.scale(e);
            t.meta.baby = le.isBaby(); t.gearKey = String.join("|", t.meta.gear); }
        // An item is captured for dropped items and for item-showing projectiles, encoded through
        // the item codec into a string. A failed encode leaves an empty string.
        ItemStack stack = e instanceof ItemEntity ie ? ie.getItem() : e instanceof ItemSupplier s ? s.getItem() : ItemStack.EMPTY;
        if (!stack.isEmpty()) t.meta.item = ItemStack.CODEC.encodeStart(Recorder.ops(mc), stack).result()
            .map(Object::toString).orElse("");
        return t;
    }

    /** Which local-frame track an entity is, -1 for the local player, null when not tracked */
    private static Integer ref(Minecraft mc, Entity e) {
        // A non-null target that is untracked yields null, as does a missing one.
        if (e == null) return null; if (e == mc.player) return -1;
        Track t = live.get(e.getId()); return t == null ? null : t.index;
    }

    // absolute coordinates in, local frame out
    private static final Recorder.Sink SINK = new Recorder.Sink() {
        @Override public void event(int kind, String text, int data, double... v) {
            // ENTITY events carry a track reference in v[0] instead of coordinates, so only other
            // events with at least three values are shifted into the local frame.
            if (kind != Replay.Event.ENTITY && v.length >= 3) { v[0] -= rec.ox; v[1] -= rec.oy; v[2] -= rec.oz; }
            SessionRecorder.event(kind, text, data, v);
        }
        // MIN_VALUE stands for an untracked entity, and event drops ENTITY events that carry it.
        @Override public int ref(Entity e) { Integer r = SessionRecorder.ref(Minecraft.getInstance(), e); return r == null ? Integer.MIN_VALUE : r; }
    };

    /**
     * Record layout: int frames since the previous event, byte kind, UTF text, int data, byte
     * value count, then floats. Events at frames 40 and 55 store deltas 40 and 15.
     */
    private static void event(int kind, String text, int data, double... v) {
        // events is null between recordings, so calls then do nothing.
        if (events == null || eventBytes.size() > MAX_EVENT_BYTES) return;
        if (kind == Replay.Event.ENTITY && v.length > 0 && v[0] == Integer.MIN_VALUE) return;      // not a tracked entity
        try {
            events.writeInt(frame - lastEventFrame); lastEventFrame = frame; events.writeByte(kind);
            // Capping at 4000 chars keeps the encoded text at most 12,000 bytes, inside writeUTF's
            // 65,535-byte limit.
            events.writeUTF(text == null ? "" : (text.length() > 4000 ? text.substring(0, 4000) : text));
            events.writeInt(data); events.writeByte(v.length);
            for (double value : v) events.writeFloat((float) value);
            eventCount++;
        } catch (IOException ignored) {}
    }

    // packets are decoded by Recorder.parse(); the sink moves their coordinates into the local frame
    static void onPacket(Minecraft mc, Packet<?> packet) {
        // Packets are ignored unless they arrive for the recorded level while the player exists.
        if (rec == null || Arena.active() || mc.level != level || mc.player == null) return;
        Recorder.parse(mc, packet, SINK);
    }

    /** A chat line at this frame */
    public static void onChat(Component message) {
        if (rec == null || Arena.active() || message == null) return;
        // A chat event carries no values, only the message text at the current frame.
        event(Replay.Event.CHAT, message.getString(), 0);
    }

    public static void onChunkLoaded(Object level, LevelChunk c) {
        if (rec == null || level != SessionRecorder.level || c == null) return;
        // Chunks arriving mid-recording are logged at the current frame, unlike the initial ones
        // at frame 0.
        world.chunkLoaded(frame, c, ((ClientLevel) level).getMinSectionY());
    }

    /** Whether changes in this level are being recorded */
    public static boolean logging(Object level) { return rec != null && level == SessionRecorder.level; }

    public static void onBlockChanged(Object level, BlockPos pos, BlockState state) {
        // Block changes go to the world log with the current frame, and only for the recorded
        // level.
        if (rec != null && level == SessionRecorder.level) world.blockChanged(frame, pos, state);
    }

    /** A hit by the local player */
    static void onYourHit(Minecraft mc, Fight.Swing s, Entity target, Vec3 hit) {
        // Hits stop being recorded once 100,000 are stored.
        if (rec == null || Arena.active() || mc.level != level || rec.hits.size() >= 100000) return;
        // the struck point is stored relative to the target only when both are known
        boolean aimed = hit != null && target != null;
        // The second argument is 0 here and 1 in onHitYou. The struck point is an offset from the
        // target's position: hit.x 10.3 against target x 10.0 gives 0.3.
        rec.hits.add(new Replay.Hit(frame, 0, s.reach(), s.crit(), s.sprintHit(), s.charge(), false,
                Hud.lastHitText(s, Hud.Style.REPLAY), aimed,
                aimed ? (float) (hit.x - target.getX()) : 0f, aimed ? (float) (hit.y - target.getY()) : 0f,
                aimed ? (float) (hit.z - target.getZ()) : 0f,
                s.shieldBreak() ? "disable" : s.blocked() ? "block" : null, null, ref(mc, target)));
        Integer who = ref(mc, target);
        // A crit also raises an ENTITY event naming the target's track, or -1 when the target is
        // the local player.
        if (s.crit() && who != null) event(Replay.Event.ENTITY, "", Replay.Event.CRIT, who);
    }

    static void onHitYou(Minecraft mc, Fight.Incoming in, Entity attacker) {
        if (rec == null || Arena.active() || mc.level != level || rec.hits.size() >= 100000) return;
        // Hits whose over value exceeds 0.3 are flagged, and the flag adds a note to the text.
        boolean over = in.over() > 0.3;
        String text = String.format(Locale.ROOT, "hit you from %.2f (raw %.2f)%s%s", in.reach(), in.rawReach(),
                Fight.kindText(in), over ? " \u00b7 past reach + lag" : "");
        // The hit is placed one frame back, clamped to frame 0 at the very start.
        rec.hits.add(new Replay.Hit(Math.max(0, frame - 1), 1, in.reach(), false, false, 0f, over, text, false,
                0f, 0f, 0f, null, null, ref(mc, attacker)));
    }

    /** A server-rejected hit */
    static void onMiss(Minecraft mc, Fight.Miss miss, boolean air) {
        if (rec == null || Arena.active() || mc.level != level || rec.misses.size() >= 100000) return;
        // Misses have their own 100,000 cap.
        rec.misses.add(new Replay.Miss(frame, miss.kind(), miss.amount(), miss.text(), air));
    }

    /** Ends the recording; unless it is too short it is written out on the packer thread */
    public static void finish() {
        // rec is cleared first, so hooks stop appending at once and a second call returns early.
        Replay r = rec; rec = null; if (r == null) return;
        // Recordings under 200 frames (10 seconds) are dropped without writing a file.
        if (frame < MIN_FRAMES) {
            world = null; tracks.clear(); live.clear();
            return;
        }
        // Keys are saved only when there is exactly one per frame; otherwise null is passed on.
        FrameEncoder you = SessionRecorder.you; int[] keys = SessionRecorder.keys.size() == frame
            ? SessionRecorder.keys.toIntArray() : null;
        List<Track> tracks = new ArrayList<>(SessionRecorder.tracks);
        byte[] eventBytes = SessionRecorder.eventBytes.toByteArray(); int eventCount = SessionRecorder.eventCount;
        SessionWorld world = SessionRecorder.world;
        // The packer keeps the local copies, while the static fields are cleared so a new
        // recording cannot touch them.
        SessionRecorder.tracks.clear(); live.clear(); SessionRecorder.world = null; SessionRecorder.you = null;
        SessionRecorder.events = null; SessionRecorder.eventBytes = null;
        int n = frame;
        // The name comes from the recording's start time. From part 2 on, a suffix such as -part3
        // is added.
        String name = "session-" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ROOT).format(new Date(r.time))
            + (part > 1 ? "-part" + part : "");
        // serialising and compressing happen off the calling thread
        lastSave = PACKER.submit(() -> {
            try {
                Files.createDirectories(Replay.dir());
                // Layers: file, then gzip with a 65,536-byte buffer, then buffering, then typed
                // writes. try-with-resources closes them all, which finishes the gzip trailer.
                try (var out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(
                    Files.newOutputStream(Replay.dir().resolve(name + ".mclr")), 65536)))) {
                    // The header is a magic int followed by a format byte.
                    out.writeInt(Replay.MAGIC); out.writeByte(Replay.FORMAT);   // "MCLR"
                    byte[] meta = Replay.GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
                    // The JSON metadata is length-prefixed, then come the frame count and the
                    // local player's encoded frames.
                    out.writeInt(meta.length); out.write(meta); out.writeInt(n);
                    out.write(you.bytes());
                    out.writeInt(tracks.size());
                    for (Track t : tracks) {
                        Replay.Track m = t.meta;
                        // Each track is written as strings, a length-prefixed item, a counted gear
                        // list, flags, scale and start frame, then the frame count and
                        // length-prefixed frame bytes.
                        out.writeUTF(m.type); out.writeUTF(m.name); out.writeUTF(m.uuid);
                        byte[] item = m.item.getBytes(StandardCharsets.UTF_8);
                        out.writeInt(item.length); out.write(item);
                        out.writeByte(m.gear.length);
                        for (String s : m.gear) out.writeUTF(s);
                        out.writeBoolean(m.ghost); out.writeFloat(m.scale); out.writeBoolean(m.baby); out.writeInt(m.start);
                        out.writeInt(t.frames.count());
                        byte[] b = t.frames.bytes(); out.writeInt(b.length); out.write(b);
                    }
                    // The event count precedes the raw event records, which hold no length of
                    // their own.
                    out.writeInt(eventCount); out.write(eventBytes);
                    // keys is attached to the replay here, after its JSON was already written, so
                    // it goes out only through writeKeys.
                    r.keys = keys; r.writeKeys(out);
                    world.write(out);
                }
                // n / 20 is the length in whole seconds.
                LoggerFactory.getLogger("zenlero").info("[zenlero] session replay saved: {} ({} s, {} tracks, {} events, {} chunk sends, "
                    + "{} block changes)", name, n / 20, tracks.size(), eventCount, world.versions.size(), world.changeLog.size());
            } catch (Throwable e) {
                // Any failure, including errors, is only logged, so the packer thread survives for
                // later saves.
                LoggerFactory.getLogger("zenlero").warn("[zenlero] session replay {} not saved", name, e);
            }
        });
    }

    /** Wait for the last save so quit does not cut it short; gives up after 20 seconds */
    public static void waitSaved() { var f = lastSave; if (f != null) try { f.get(20, TimeUnit.SECONDS); } catch (Exception ignored) {} }

    /** Finish and wait for the save, since the packer thread is a daemon */
    public static void quit() { finish(); waitSaved(); }

    /**
     * frame / 1200 gives minutes; 2500 frames shows as 2:05.
     */
    public static String status() {
        return rec == null ? null : String.format(Locale.ROOT, "recording session part %d: %d:%02d, %d entities followed",
            part, frame / 1200, frame / 20 % 60, tracks.size());
    }
}
