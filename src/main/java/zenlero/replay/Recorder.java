package zenlero.replay;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import zenlero.Config;
import zenlero.Dev;
import zenlero.Fight;
import zenlero.Hud;
import zenlero.Reach;
import zenlero.arena.Arena;
import zenlero.arena.ArenaGhost;
import zenlero.arena.SumoDrill;
import zenlero.client.Keystrokes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;

import org.slf4j.LoggerFactory;

/**
 * Always-on 3-second rolling buffer (nearby entities and effects included); the
 * moment a fight begins it becomes a full recording until the fight ends.
 * 9 doubles per tag (x y z yaw pitch bodyYaw swing hurt flags).
 */
public final class Recorder {
    static final int BEFORE = 60; // 3s
    static final int MAX_FRAMES = 6000; // 5 minutes
    static final int MAX_TRACKED = 256;
    static final int MAX_SAMPLES = 600_000; // entity-samples
    static final int MAX_EVENTS = 200000;
    private static final ArrayDeque<Object[]> buffer = new ArrayDeque<>();
    private static final IntArrayList recKeys = new IntArrayList();
    private static Replay rec;
    private static Entity foe;
    private static Object recLevel; // the level being recorded, when it began

    /** Client-side block edits while recording Minecraft terrain: {frame, pos,
     * old, new}. Discarded with the replay otherwise. */
    private static final java.util.List<Object[]> blockLog = new java.util.ArrayList<>();
    static final int MAX_BLOCK_CHANGES = 100_000;

    /** Whether block changes are logged: only while recording outside the arena. */
    public static boolean loggingBlocks() {
        return rec != null && !rec.inArena;
    }

    public static void onBlockChanged(Object level, BlockPos pos, BlockState old, BlockState now) {
        // Only edits in the recorded level that change the state are logged. Past
        // MAX_BLOCK_CHANGES (100,000), further edits are dropped.
        if (!loggingBlocks() || level != recLevel || old == now) return;
        if (blockLog.size() >= MAX_BLOCK_CHANGES) return;
        // The frame index is the frame the next tick adds. The position is made immutable because
        // the caller's may be mutable.
        blockLog.add(new Object[]{rec.frames.size(), pos.immutable(), old, now});
    }
    private static int frameNo; // monotonically increasing frame counter
    private static int recStart; // frameNo where the recording's first frame was
    private static final Int2ObjectOpenHashMap<Replay.Track> live = new Int2ObjectOpenHashMap<>();
    private static final java.util.List<Replay.Track> ended = new java.util.ArrayList<>();
    private static final java.util.List<Replay.Event> events = new java.util.ArrayList<>();
    private static int samples; // entity-samples kept during a recording, for the cap
    private static int keysNow; // this tick's key mask, sampled in tick()

    public static void tick(Minecraft mc, Fight fight) {
        long t0 = LOG ? System.nanoTime() : 0;
        stepSave(mc);
        keysNow = Keystrokes.sample(mc); // always, also with recording off
        SessionRecorder.tick(mc, keysNow);
        // With recording off, everything fight-related is dropped, including an open recording.
        if (!Config.INSTANCE.recordFights) {
            if (rec != null) {
                rec = null;
                foe = null;
                blockLog.clear();
            }
            buffer.clear();
            forgetOthers();
            forgetOps();
            return;
        }
        // Nothing is buffered without a world or while a replay plays. An open recording stays,
        // and the ops stay cached unless the level is gone.
        if (mc.player == null || mc.level == null || Arena.replaying()) {
            buffer.clear();
            forgetOthers();
            if (mc.level == null) forgetOps();
        } else {
            tickInner(mc, fight);
            if (LOG) logTick(System.nanoTime() - t0);
        }
    }

    private static void tickInner(Minecraft mc, Fight fight) {
        // A recording whose fight is no longer active is discarded here, unsaved; finish() is the
        // path that saves.
        if (rec != null && !fight.active) {
            rec = null;
            foe = null;
            blockLog.clear();
            forgetOthers();
        }
        if (rec != null) {
            if (foe == null || foe.isRemoved()) refindFoe(mc, fight);
            // At MAX_FRAMES (6000, 5 minutes at 20 ticks a second), or in another level, ticks add
            // nothing. frameNo and the tracks stop with the frames, so they stay aligned.
            if (rec.frames.size() < MAX_FRAMES && mc.level == recLevel) {
                rec.frames.add(relative(frame(mc.player, foe)));
                recKeys.add(keysNow);
                frameNo++;
                others(mc);
            }
        } else {
            Entity target = nearest(mc);
            // Each entry is {absolute frame, target id or -1, key mask}. The frame stays absolute
            // because the origin is only known when a recording begins.
            buffer.addLast(new Object[]{frame(mc.player, target), target == null ? -1 : target.getId(), keysNow});
            while (buffer.size() > BEFORE) buffer.removeFirst();
            frameNo++;
            others(mc);
            // With frameNo 100 and BEFORE 60 this keeps frame 41 onward, so tracks and events line
            // up with the frames begin() takes from the buffer.
            trim(frameNo - BEFORE + 1); // nothing older than a buffer fill survives outside recordings
        }
    }

    /** uuid -> [hits traded with that player during this recording]; reset
     * when a recording begins and at finish(). */
    private static final java.util.Map<UUID, int[]> fought = new java.util.HashMap<>();
    private static String lastHitter;
    private static long lastHitterAt;

    /** Counts a hit traded with another real player. */
    private static void fought(Minecraft mc, Entity e) {
        // Only real players other than you count; mobs and arena ghosts never do.
        if (rec == null || !(e instanceof Player) || e == mc.player || e instanceof ArenaGhost) return;
        fought.computeIfAbsent(e.getUUID(), k -> new int[1])[0]++;
    }

    /** Notes a player you killed during the recording. */
    public static void onKill(String victim) {
        if (rec != null && victim != null && !rec.kills.contains(victim)) rec.kills.add(victim);
    }

    /** Withdraws a kill noted by onKill. */
    public static void onKillTakenBack(String victim) {
        if (rec != null) rec.kills.remove(victim);
    }

    /** Sets who killed you: the given killer, else a player who hit you in the
     * last 10 seconds. */
    public static void onYouDied(String envKiller) {
        if (rec == null) return;
        if (envKiller != null && !envKiller.isEmpty()) rec.killedBy = envKiller;
        else if (rec.killedBy == null && lastHitter != null && System.currentTimeMillis() - lastHitterAt < 10000)
            rec.killedBy = lastHitter;
    }

    static void begin(Minecraft mc, Entity first) {
        if (rec != null || mc.player == null || Arena.replaying() || !Config.INSTANCE.recordFights) return;
        fought.clear();
        lastHitter = null;
        foe = first;
        recLevel = mc.level;
        rec = new Replay();
        rec.time = System.currentTimeMillis();
        rec.you = mc.player.getName().getString();
        rec.foe = first == null ? "?" : first.getName().getString();
        rec.foeIsGhost = first instanceof ArenaGhost;
        rec.foeType = typeOf(first);
        // An arena on real terrain counts as not in the arena, so it gets terrain and block
        // logging.
        rec.inArena = Arena.active() && !Arena.onTerrain();
        rec.server = where(mc);
        if (Arena.active())
            rec.mode = Arena.drill() == null ? "fight" : Arena.drill().id();
        if (Arena.drill() instanceof SumoDrill)
            rec.sumoRing = Config.INSTANCE.sumoRing;
        if (Arena.onTerrain()) {
            rec.terrain = Terrain.capture(mc.level, mc.player.getX(), mc.player.getZ(),
                    mc.player.getX(), mc.player.getZ(), Terrain.bottomFor(mc.player.getY()));
        }
        rec.youRange = Reach.of(mc.player).max();
        rec.foeId = first instanceof Player && !rec.foeIsGhost ? first.getUUID().toString() : null;
        rec.ox = mc.player.getX();
        rec.oy = mc.player.getY();
        rec.oz = mc.player.getZ();
        rec.youGear = gear(mc.player);
        rec.foeGear = first instanceof LivingEntity le ? gear(le) : new String[0];
        rec.youScale = scale(mc.player);
        rec.foeScale = scale(first);
        rec.foeBaby = first instanceof LivingEntity le && le.isBaby();
        // Unload copies are cleared only if no pending save still needs them.
        if (pending.isEmpty()) dropped.clear();
        // This is -2 rather than -1 because buffered samples store -1 for "no target", and a
        // missing first foe must match none of them.
        int firstId = first == null ? -2 : first.getId();
        // the origin is the first replay frame: the oldest buffered one
        if (!buffer.isEmpty()) {
            // With an empty buffer the origin stays at your current position, set above.
            double[] f = (double[]) buffer.peekFirst()[0];
            rec.ox = f[0]; rec.oy = f[1]; rec.oz = f[2];
        }
        if (LOG) {
            net.minecraft.core.BlockPos under =
                    net.minecraft.core.BlockPos.containing(rec.ox, rec.oy - 0.01, rec.oz);
            org.slf4j.LoggerFactory.getLogger("zenlero").info(
                    "[replay] begin on {}: first frame y {}, block under it {} at y {}, above it {}",
                    rec.server, rec.oy, mc.level.getBlockState(under), under.getY(),
                    mc.level.getBlockState(under.above()));
        }
        // Absolute frame number of the oldest buffered frame. Each tick appends a frame and then
        // advances frameNo, so the buffer holds frames frameNo - size + 1 through frameNo. With
        // frameNo 100 and 60 buffered frames, the recording starts at frame 41.
        recStart = frameNo - buffer.size() + 1; // absolute frame of the first replay frame
        recKeys.clear();
        // His track leaves live so its samples only feed the foe slot below and are not also saved
        // as a separate track. While recording, others() skips the foe, so no new track starts for
        // him.
        Replay.Track firstTrack = first == null ? null : live.remove(first.getId());
        int i = 0;
        for (Object[] sample : buffer) {
            double[] frame = (double[]) sample[0];
            boolean isFirst = (Integer) sample[1] == firstId;
            // frames buffered with another target (or none): fill the foe's
            // slot from his own track where it covers that frame
            int trackFrame = firstTrack == null ? -1 : recStart + i - firstTrack.start;
            if (!isFirst && trackFrame >= 0 && trackFrame < firstTrack.world.size()) {
                // His 9 values go into the foe slot, which starts at index 9. Index 17 is that
                // slot's flags, and bit 8 marks the tag as present.
                System.arraycopy(firstTrack.world.get(trackFrame), 0, frame, 9, 9);
                frame[17] = (int) frame[17] | Replay.PRESENT;
                isFirst = true;
            }
            float[] rel = relative(frame);
            // Flags 0 hide the slot; relative() has already parked its position on you.
            if (!isFirst) rel[17] = 0; // no foe in this frame
            rec.frames.add(rel);
            recKeys.add((Integer) sample[2]);
            i++;
        }
        buffer.clear();
        samples = 0;
    }

    /** The terrain the replay needs: chunks around the frames you stood in,
     * capped at 64 chunks a side around the median hit position. */
    private static Terrain.Snapshot terrainAround(Replay rec, ClientLevel level) {
        java.util.List<double[]> hits = new java.util.ArrayList<>();
        java.util.List<double[]> all = new java.util.ArrayList<>();
        for (Replay.Hit h : rec.hits)
            if (h.frame() >= 0 && h.frame() < rec.frames.size()) {
                float[] f = rec.frames.get(h.frame());
                // Only hits inside the recorded frames count, rebuilt as absolute positions by
                // adding the origin.
                if (((int) f[8] & Replay.PRESENT) != 0) {
                    hits.add(new double[]{f[0] + rec.ox, f[1] + rec.oy, f[2] + rec.oz});
                }
            }
        for (float[] f : rec.frames)
            if (((int) f[8] & Replay.PRESENT) != 0) all.add(new double[]{f[0] + rec.ox, f[1] + rec.oy, f[2] + rec.oz});
        if (all.isEmpty()) return null;
        if (hits.isEmpty()) hits = all;
        int r = Terrain.loadedRadius();
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (double[] a : all) {
            // Flooring before the shift puts negative coordinates in the right chunk: x -0.5
            // floors to -1, which is chunk -1.
            int cx = (int) Math.floor(a[0]) >> 4, cz = (int) Math.floor(a[2]) >> 4;
            minX = Math.min(minX, cx - r);
            maxX = Math.max(maxX, cx + r);
            minZ = Math.min(minZ, cz - r);
            maxZ = Math.max(maxZ, cz + r);
        }
        int hx = (int) Math.floor(median(hits, 0)) >> 4, hz = (int) Math.floor(median(hits, 2)) >> 4;
        final int MAX_SPAN = 64;
        if (maxX - minX + 1 > MAX_SPAN) {
            // A span over 64 chunks is cut to a 64-wide window centred on the median hit chunk and
            // kept inside the bounds. For example, bounds 0..99 with the median at 80 give 36..99.
            minX = Mth.clamp(hx - MAX_SPAN / 2, minX, maxX - MAX_SPAN + 1);
            maxX = minX + MAX_SPAN - 1;
        }
        if (maxZ - minZ + 1 > MAX_SPAN) {
            minZ = Mth.clamp(hz - MAX_SPAN / 2, minZ, maxZ - MAX_SPAN + 1);
            maxZ = minZ + MAX_SPAN - 1;
        }
        // the floor sits under the lowest visible tag inside the captured box
        double floorY = Double.MAX_VALUE;
        for (float[] f : rec.frames)
            for (int t = 0; t < f.length; t += 9) {
                if (((int) f[t + 8] & Replay.PRESENT) == 0) continue;
                int cxT = (int) Math.floor(f[t] + rec.ox) >> 4, czT = (int) Math.floor(f[t + 2] + rec.oz) >> 4;
                if (cxT < minX || cxT > maxX || czT < minZ || czT > maxZ) continue;
                floorY = Math.min(floorY, f[t + 1] + rec.oy);
            }
        // With no visible tag inside the box, the floor falls back to the median hit height.
        if (floorY == Double.MAX_VALUE) floorY = median(hits, 1);
        return Terrain.snapshotChunks(level, minX, minZ, maxX, maxZ, Terrain.bottomFor(floorY));
    }

    private static double median(java.util.List<double[]> pts, int axis) {
        double[] v = new double[pts.size()];
        for (int i = 0; i < v.length; i++) v[i] = pts.get(i)[axis];
        java.util.Arrays.sort(v);
        // Upper median for an even count. The list is never empty here, since hits falls back to
        // all, which was checked.
        return v[v.length / 2];
    }

    /** Copies of chunks the client unloaded, so a replay can still capture
     * terrain after the live world forgot it. */
    private static final Long2ObjectOpenHashMap<Object[]> dropped = new Long2ObjectOpenHashMap<>();
    static final int MAX_DROPPED = 1200;

    /** Keeps a copy of an unloading chunk while a recording or a pending save
     * may still need it; past the cap, drops are ignored. */
    public static void onChunkUnload(Object level, LevelChunk chunk) {
        // A chunk is worth keeping when the running recording (outside the arena, same level) or
        // any pending save for that level may capture it.
        boolean want = (rec != null && level == recLevel && !rec.inArena)
                || pending.stream().anyMatch(p -> p.level() == level);
        if (LOG) org.slf4j.LoggerFactory.getLogger("zenlero").info("[replay] chunk {},{} unloads: {}",
                chunk.getPos().x(), chunk.getPos().z(), !want ? "not wanted (recording "
                + (rec != null) + ", saves " + pending.size() + ")"
                : dropped.size() >= MAX_DROPPED ? "full" : "kept");
        // Once MAX_DROPPED (1200) chunks are kept, further unloads are not.
        if (!want || dropped.size() >= MAX_DROPPED) return;
        LevelChunkSection[] sec = chunk.getSections();
        Object[] copy = new Object[sec.length]; // all-air sections stay null
        for (int i = 0; i < sec.length; i++)
            if (!sec[i].hasOnlyAir()) copy[i] = sec[i].getStates().copy();
        // Keyed by chunk coordinates only. A later unload at the same coordinates replaces the
        // entry, even from another level, which is why droppedChunk checks the level.
        dropped.put(ChunkPos.pack(chunk.getPos().x(), chunk.getPos().z()),
                new Object[]{level, copy});
    }

    /** A saved-on-unload section set for (x,z) from THIS level, or null. */
    static Object[] droppedChunk(Object level, int x, int z) {
        Object[] e = dropped.get(ChunkPos.pack(x, z));
        return e != null && e[0] == level ? (Object[]) e[1] : null;
    }

    private static boolean better(Entity e) {
        // a mob never displaces a player foe; anything replaces a missing one
        if (e == null || e == foe) return false;
        return foe == null || foe.isRemoved() || (e instanceof Player && !(foe instanceof Player));
    }

    static String typeOf(Entity e) {
        return e == null || e instanceof Player ? "minecraft:player"
                : net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString();
    }

    private static void setFoe(Entity e) {
        foe = e;
        // As in refindFoe, the new foe's own track is ended so he lives only in the foe slot.
        end(live.remove(e.getId()));
        rec.foe = e.getName().getString();
        rec.foeIsGhost = e instanceof ArenaGhost;
        rec.foeType = typeOf(e);
        rec.foeId = e instanceof Player && !rec.foeIsGhost ? e.getUUID().toString() : null;
        rec.foeGear = e instanceof LivingEntity le ? gear(le) : new String[0];
        rec.foeScale = scale(e);
        rec.foeBaby = e instanceof LivingEntity le && le.isBaby();
    }

    /** Rebind to the foe's new entity (same uuid, fresh id), else take the
     * fight's target. */
    private static void refindFoe(Minecraft mc, Fight fight) {
        // A respawned or re-sent foe comes back with the same uuid but a new entity id.
        java.util.UUID uuid = foe == null ? null : foe.getUUID();
        if (uuid != null)
            for (Entity e : mc.level.entitiesForRendering())
                if (e != foe && !e.isRemoved() && uuid.equals(e.getUUID())) {
                    foe = e;
                    // The rebound entity may already have a track as an ordinary entity. Ending it
                    // keeps him from being recorded twice, since others() skips the foe from now
                    // on.
                    end(live.remove(e.getId()));
                    return;
                }
        // otherwise fall back to the fight's current target
        if (fight.target != null && fight.target != foe && !fight.target.isRemoved()
                && fight.target != mc.player) setFoe(fight.target);
    }

    /** Makes the player you traded the most hits with the replay's foe: his
     * track frames move into the foe slot and the old foe's frames become a
     * track. */
    private static void swapFoe(Replay rec) {
        // Runs on the saver thread after keepOthers, which fills rec.tracks and each track's
        // frames.
        java.util.List<Replay.Track> cand = new java.util.ArrayList<>();
        for (Replay.Track t : rec.tracks)
            if ("minecraft:player".equals(t.type) && rec.swapTo.equals(t.uuid) && !t.frames.isEmpty()) cand.add(t);
        if (cand.isEmpty()) return;
        int n = rec.frames.size();
        float[][] spec = new float[n][];
        // Several tracks can share the uuid when the player left and came back. Where they
        // overlap, the later one in the list wins.
        for (Replay.Track t : cand)
            for (int i = 0; i < t.frames.size(); i++) {
                int f = t.start + i;
                if (f >= 0 && f < n) spec[f] = t.frames.get(i);
            }
        Replay.Track y = new Replay.Track();
        y.type = "minecraft:player";
        y.name = rec.foe;
        y.uuid = rec.foeId == null ? "" : rec.foeId;
        y.gear = rec.foeGear;
        y.scale = rec.foeScale;
        y.baby = rec.foeBaby;
        y.start = 0;
        // The old foe slot becomes track y covering all n frames from 0. Frames where the new foe
        // has no sample hide the foe slot.
        for (int f = 0; f < n; f++) {
            float[] fr = rec.frames.get(f);
            float[] slot = new float[K];
            System.arraycopy(fr, K, slot, 0, K);
            y.frames.add(slot);
            if (spec[f] != null) System.arraycopy(spec[f], 0, fr, K, K);
            else fr[K + 8] = (int) fr[K + 8] & ~Replay.PRESENT; // not seen in this frame
        }
        Replay.Track old = cand.get(0);
        rec.foe = old.name;
        rec.foeId = old.uuid;
        rec.foeGear = old.gear;
        rec.foeScale = old.scale;
        rec.foeBaby = old.baby;
        rec.foeIsGhost = false; // swap targets are real players
        rec.foeType = "minecraft:player";
        // y takes the first candidate's place in the list. The others are emptied rather than
        // removed, since removing would shift the track indices keepOthers wrote into events.
        // Entity events follow the swap: the old foe slot now lives in track y, and the new foe's
        // tracks now live in the foe slot.
        int idx = rec.tracks.indexOf(old);
        for (Replay.Event e : rec.events)
            if (e.kind == Replay.Event.ENTITY) {
                int ref = (int) e.v[0];
                if (ref == -2) e.v[0] = idx;
                else if (ref >= 0 && ref < rec.tracks.size() && cand.contains(rec.tracks.get(ref))) e.v[0] = -2;
            }
        rec.tracks.set(idx, y);
        for (Replay.Track t : cand) if (t != old) t.frames.clear(); // merged into the foe slot
    }

    /** The entity's Scale attribute; 1 for non-living entities. */
    static float scale(Entity e) {
        return e instanceof LivingEntity le
                ? (float) le.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.SCALE) : 1f;
    }

    /**
     * Turns an absolute frame into floats relative to the recording's origin, so rec must be set.
     * Small offsets keep precision that floats would lose on absolute world coordinates.
     */
    private static float[] relative(double[] a) {
        float[] r = new float[a.length];
        for (int i = 0; i < a.length; i++) r[i] = (float) a[i];
        // The tag at index 0 is you and always carries the present bit, so your coordinates are
        // already relative when later absent tags copy r[0..2]. Walking the tags in another order
        // would park them at absolute coordinates.
        for (int i = 0; i < a.length; i += K) {
            if (((int) a[i + 8] & Replay.PRESENT) == 0) {
                // absent tag: park it on you
                r[i] = r[0];
                r[i + 1] = r[1];
                r[i + 2] = r[2];
            } else {
                r[i] = (float) (a[i] - rec.ox);
                r[i + 1] = (float) (a[i + 1] - rec.oy);
                r[i + 2] = (float) (a[i + 2] - rec.oz);
            }
        }
        return r;
    }

    public static void onYourHit(Minecraft mc, Fight.Swing s, Entity target, Vec3 fightPos) {
        SessionRecorder.onYourHit(mc, s, target, fightPos);
        // begin() lets this hit start a recording from the buffer; it does nothing while one is
        // running.
        begin(mc, target);
        if (rec == null || mc.level != recLevel) return;
        if (better(target)) setFoe(target);
        fought(mc, target);
        String text = Hud.lastHitText(s, Hud.Style.REPLAY);
        boolean hasPos = fightPos != null;
        // The hit is stamped with the frame the next tick adds. fightPos is stored as an offset
        // from the target, and as zeros when absent.
        rec.hits.add(new Replay.Hit(rec.frames.size(), 0, s.reach(), s.crit(), s.sprintHit(), s.charge(), false, text,
                hasPos, hasPos ? (float) (fightPos.x - target.getX()) : 0f,
                hasPos ? (float) (fightPos.y - target.getY()) : 0f,
                hasPos ? (float) (fightPos.z - target.getZ()) : 0f,
                s.shieldBreak() ? "disable" : s.blocked() ? "block" : null, null, null));
        if (s.crit() && !rec.inArena) event(Replay.Event.ENTITY, "", Replay.Event.CRIT, ref(mc, target));
    }

    public static void onHitYou(Minecraft mc, Fight.Incoming inc, Entity attacker) {
        SessionRecorder.onHitYou(mc, inc, attacker);
        begin(mc, attacker);
        if (rec == null || mc.level != recLevel) return;
        if (better(attacker)) setFoe(attacker);
        fought(mc, attacker);
        if (attacker instanceof Player) { lastHitter = attacker.getName().getString(); lastHitterAt = System.currentTimeMillis(); }
        boolean overReach = inc.over() > 0.3;
        String text = String.format(java.util.Locale.ROOT, "hit you from %.2f (raw %.2f)%s%s", inc.reach(), inc.rawReach(), Fight.kindText(inc), overReach ? " · past reach + lag" : "");
        // Incoming hits go on the latest recorded frame, or frame 0 when there is none yet. An
        // overshoot above 0.3 is marked.
        rec.hits.add(new Replay.Hit(Math.max(0, rec.frames.size() - 1), 1, inc.reach(), false, false, 0, overReach, text, false, 0, 0, 0, null, null, null));
    }

    public static void onMiss(Minecraft mc, Fight.Miss miss, boolean air) {
        SessionRecorder.onMiss(mc, miss, air);
        if (rec == null || mc.level != recLevel || rec.misses.size() >= 5000) return;
        rec.misses.add(new Replay.Miss(rec.frames.size(), miss.kind(), miss.amount(), miss.text(), air));
    }

    /** Your shield blocked a hit from the entity, or its axe disabled the shield. */
    public static void onYourShieldBlocked(Minecraft mc, Entity target, boolean disabled) {
        begin(mc, target);
        if (rec == null || mc.level != recLevel) return;
        double reach = Math.sqrt(mc.player.getBoundingBox().distanceToSqr(target.getEyePosition()));
        rec.hits.add(new Replay.Hit(rec.frames.size(), 1, reach, false, false, 0, false,
                disabled ? "axe: disabled your shield" : "blocked by your shield", false, 0, 0, 0,
                disabled ? "disable" : "block", null, null));
    }

    public static void onCancel(Fight.Cancel c) {
        if (rec == null) return;
        // This walks back to the newest incoming hit without a shield mark, and gives it a cancel
        // only once.
        for (int i = rec.hits.size() - 1; i >= 0; i--) {
            Replay.Hit h = rec.hits.get(i);
            // the latest incoming hit that wasn't shield-blocked
            if (h.attacker() != 1 || h.mark() != null) continue;
            if (h.jump() == null) rec.hits.set(i, h.withJump(c.jump(), " · cancel " + Hud.cancelText(c)));
            return;
        }
    }

    /** Ends the recording and queues it for saving. Returns the replay name,
     * or null if the fight had no hits, too few frames, or nothing worth keeping. */
    public static String finish() {
        Replay r = rec;
        rec = null;
        foe = null;
        if (r == null || r.hits.isEmpty() || r.frames.size() < 20) {
            blockLog.clear();
            forgetOthers();
            return null;
        }
        if (r.mode == null && !r.inArena && r.kills.isEmpty() && r.killedBy == null
                && !Config.INSTANCE.recordSessions) {
            blockLog.clear();
            forgetOthers();
            return null;
        }
        // the player you traded the most hits with takes the foe slot if he beat the foe's count
        UUID most = fought.entrySet().stream()
                .max(Comparator.comparingInt(e -> e.getValue()[0])).map(Map.Entry::getKey).orElse(null);
        // The swap needs strictly more traded hits than the foe, or a foe with no count at all.
        // For example, 7 against 5 swaps, while 5 against 5 keeps the foe. A foe without a uuid (a
        // mob or ghost) is never swapped out.
        if (most != null && r.foeId != null && !most.toString().equals(r.foeId)) {
            int[] foeHits = fought.get(UUID.fromString(r.foeId));
            if (foeHits == null || fought.get(most)[0] > foeHits[0]) r.swapTo = most.toString();
        }
        fought.clear();
        // Keys are saved only when there is exactly one per frame.
        if (recKeys.size() == r.frames.size()) r.keys = recKeys.toIntArray();
        long t0 = System.nanoTime();
        Minecraft mc = Minecraft.getInstance();
        // Terrain is captured only outside the arena, when begin() took none, and while the
        // recorded level is still the current one.
        Terrain.Snapshot snap = !r.inArena && r.terrain == null && mc.level != null && mc.level == recLevel
                ? terrainAround(r, mc.level) : null;
        // The saver thread gets copies of the per-recording lists, taken before they are cleared,
        // so it never reads lists the game thread keeps changing.
        List<Object[]> blocks = new ArrayList<>(blockLog);
        blockLog.clear();
        List<Replay.Track> tracks = new ArrayList<>(ended);
        tracks.addAll(live.values());
        List<Replay.Event> evs = new ArrayList<>(events);
        int start = recStart;
        live.clear();
        ended.clear();
        events.clear();
        samples = 0;
        String name = "fight-" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ROOT).format(new Date(r.time));
        Pending p = new Pending(r, name, snap, mc.level, blocks, tracks, evs, start);
        // Without a terrain snapshot there is nothing left for the game thread to copy, so the
        // save goes straight to the worker.
        if (snap == null) submit(p);
        else pending.addLast(p); // its terrain is copied over the next ticks in stepSave
        if (LOG)
            LoggerFactory.getLogger("zenlero").info(String.format(Locale.ROOT,
                    "[replay] finish on the game thread %.1f ms (%d frames, %d tracks)",
                    (System.nanoTime() - t0) / 1e6, r.frames.size(), tracks.size()));
        return name;
    }

    /** A finished recording waiting for its terrain copy (on the game thread,
     * in stepSave) and then the background save. */
    private record Pending(Replay replay, String name, Terrain.Snapshot snap,
                           Object level, java.util.List<Object[]> blocks,
                           java.util.List<Replay.Track> tracks,
                           java.util.List<Replay.Event> events, int recStart) {}

    /** Where parsed packet effects go, and how entity references resolve. */
    interface Sink {
        void event(int kind, String id, int data, double... v);
        int ref(Entity e);
    }

    // FIFO: saves run in the order the fights happened
    private static final java.util.ArrayDeque<Pending> pending = new java.util.ArrayDeque<>();

    /** How much terrain copying each client tick may spend while the
     * recorded level is still loaded. */
    static final long COPY_BUDGET_NS = 2_000_000;

    // one worker, so saves run in order
    private static final ExecutorService SAVER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ZenleRo replay saver");
        // The low priority keeps saving behind the game's own threads.
        t.setDaemon(true); // never blocks the game's exit
        t.setPriority(Thread.NORM_PRIORITY - 1);
        return t;
    });
    /** The newest save, waited on by flushSave. */
    private static Future<?> lastSave;
    // game-thread terrain copy time since the last submit, for the log
    private static long copyNs;
    private static int copyTicks;

    /** Called first every client tick: copies the oldest pending terrain on the
     * budget (all at once after the level changed) and submits its save once
     * the copy is done. */
    private static void stepSave(Minecraft mc) {
        Pending p = pending.peekFirst();
        if (p == null) {
            // Unload copies are only needed by a recording or a pending save; with neither, they
            // are released.
            if (rec == null && !dropped.isEmpty()) dropped.clear();
            return;
        }
        long t0 = System.nanoTime();
        boolean done;
        try {
            // After a level change the copy runs unbounded. Otherwise it gets COPY_BUDGET_NS, 2
            // ms, per tick.
            done = p.snap().step(mc.level != p.level() ? Long.MAX_VALUE : COPY_BUDGET_NS);
        } catch (RuntimeException e) {
            // A failed copy still leads to a save with whatever the snapshot holds.
            done = true; // give up on the copy and save what there is
        }
        copyNs += System.nanoTime() - t0;
        copyTicks++;
        if (done) {
            pending.removeFirst();
            submit(p);
        }
    }

    private static void submit(Pending p) {
        long t0 = System.nanoTime();
        long ns = copyNs;
        int ticks = copyTicks;
        copyNs = 0;
        copyTicks = 0;
        lastSave = SAVER.submit(() -> {
            try {
                // Order matters here. keepOthers builds the tracks swapFoe rewrites, and block
                // edits are applied in logged order onto the terrain once it is built.
                keepOthers(p.replay(), p.tracks(), p.events(), p.recStart());
                if (p.replay().swapTo != null) swapFoe(p.replay());
                Terrain terrain = p.snap() != null ? p.snap().build() : p.replay().terrain;
                if (terrain != null) {
                    for (Object[] edit : p.blocks()) {
                        net.minecraft.core.BlockPos at = (net.minecraft.core.BlockPos) edit[1];
                        terrain.logChange((Integer) edit[0], at.getX(), at.getY(), at.getZ(),
                                (net.minecraft.world.level.block.state.BlockState) edit[2],
                                (net.minecraft.world.level.block.state.BlockState) edit[3]);
                    }
                    p.replay().terrain = terrain;
                }
                p.replay().save(p.name());
                if (LOG)
                    org.slf4j.LoggerFactory.getLogger("zenlero").info(String.format(java.util.Locale.ROOT,
                            "[replay] saved %s: terrain copy %.1f ms of game-thread time over %d ticks, then %.0f ms on the saver thread",
                            p.name(), ns / 1e6, ticks, (System.nanoTime() - t0) / 1e6));
            } catch (Throwable e) {
                // Logged here because a failure inside a submitted task would otherwise only be
                // held in its Future.
                org.slf4j.LoggerFactory.getLogger("zenlero").warn("[zenlero] replay {} not saved", p.name(), e);
            }
        });
    }

    /** Copies all pending terrain now and waits up to 30 seconds for the
     * newest save. */
    public static void flushSave() {
        SessionRecorder.waitSaved();
        copyPendingNow();
        // Read after copyPendingNow, so this is the newest submitted save. With one worker, every
        // earlier save has finished once this one has.
        java.util.concurrent.Future<?> last = lastSave;
        if (last != null) try {
            // Waits up to 30 seconds; a timeout or a failed save is ignored.
            last.get(30, TimeUnit.SECONDS);
        } catch (Exception ignored) {}
    }

    /** Drain every pending copy NOW and submit it. */
    public static void copyPendingNow() {
        Pending p;
        while ((p = pending.pollFirst()) != null) {
            try { p.snap().step(Long.MAX_VALUE); } catch (RuntimeException ignored) {}
            submit(p);
        }
    }

    public static String where(Minecraft mc) {
        if (Arena.active()) return Arena.savedName() != null ? "Ghost arena (" + Arena.savedName() + ")"
                : Arena.onTerrain() ? "Ghost arena (real terrain)" : "Ghost arena";
        ServerData sd = mc.getCurrentServer();
        if (sd != null)
            return sd.name != null && !sd.name.isBlank() && !sd.name.equals(sd.ip) ? sd.name + " (" + sd.ip + ")" : sd.ip;
        IntegratedServer server = mc.getSingleplayerServer();
        return server != null ? "Singleplayer: " + server.getWorldData().getLevelName() : "";
    }

    // debug timing, enabled by the zenlero.recLog flag
    private static final boolean LOG = Dev.flag("zenlero.recLog");
    private static long logNs;
    private static long logMax;
    private static long logAt;
    private static int logTicks;

    private static void logTick(long ns) {
        logNs += ns;
        logMax = Math.max(logMax, ns);
        logTicks++;
        long now = System.nanoTime();
        // Logs at most once a second, then resets the totals.
        if (now - logAt < 1_000_000_000) return;
        org.slf4j.LoggerFactory.getLogger("zenlero").info(String.format(java.util.Locale.ROOT,
                "[replay] recorder %.2f ms a tick (max %.2f) over %d ticks, %d tracked, recording %b",
                logNs / 1e6 / Math.max(1, logTicks), logMax / 1e6, logTicks, live.size(), rec != null));
        logAt = now;
        logNs = 0;
        logMax = 0;
        logTicks = 0;
    }

    private static final int K = 9; // per tag: x y z yaw pitch bodyYaw swing hurt flags

    /**
     * A frame holds two tags, you and then the target. A target slot left zero has no present bit,
     * so it counts as absent.
     */
    private static double[] frame(Player me, Entity e) {
        double[] a = new double[K * 2];
        put(a, 0, me);
        if (e != null && !e.isRemoved() && e.level() == me.level()
                && (!(e instanceof Player p) || !p.isSpectator())) put(a, K, e);
        return a;
    }

    static void put(double[] a, int i, Entity e) {
        a[i] = e.getX();
        a[i + 1] = e.getY();
        a[i + 2] = e.getZ();
        // Non-player living entities store head yaw; players and other entities store their own
        // yaw.
        a[i + 3] = e instanceof LivingEntity l && !(e instanceof Player) ? l.getYHeadRot() : e.getYRot();
        a[i + 4] = e.getXRot();
        // Bit 8 marks the tag present. The other bits are 1 on ground, 2 sprinting, 4 crouching,
        // 16 blocking, 32 axe in main hand, 64 dead or dying, 128 on fire, 256 swimming, 512
        // fall-flying and 1024 spin attack.
        int flags = Replay.PRESENT;
        if (e.onGround()) flags |= Replay.GROUND;
        if (e.isSprinting()) flags |= Replay.SPRINT;
        if (e.getPose() == net.minecraft.world.entity.Pose.CROUCHING) flags |= Replay.CROUCH;
        if (e.getPose() == net.minecraft.world.entity.Pose.SWIMMING) flags |= Replay.SWIM;
        if (e.getPose() == net.minecraft.world.entity.Pose.FALL_FLYING) flags |= Replay.FLY;
        if (e instanceof LivingEntity tl && tl.isAutoSpinAttack()) flags |= Replay.SPIN;
        if (e.isOnFire()) flags |= Replay.FIRE;
        if (e instanceof LivingEntity dl && dl.isDeadOrDying()) flags |= Replay.DEAD;
        // blocking with a shield; holding an axe
        if (e instanceof LivingEntity bl && (bl.isUsingItem()
                && bl.getUseItem().has(net.minecraft.core.component.DataComponents.BLOCKS_ATTACKS)))
            flags |= Replay.BLOCKING;
        if (e instanceof LivingEntity al && al.getMainHandItem().is(net.minecraft.tags.ItemTags.AXES))
            flags |= Replay.AXE;
        if (e instanceof LivingEntity l) {
            a[i + 5] = l.yBodyRot;
            a[i + 6] = zenlero.compat.Mc.swing(l);
            a[i + 7] = l.hurtTime;
        } else if (e instanceof net.minecraft.world.entity.item.PrimedTnt tnt) {
            // The TNT fuse is clamped to 0..200 ticks and scaled to 0..1, so a fuse of 80 stores
            // 0.4.
            a[i + 6] = Math.min(200, Math.max(0, tnt.getFuse())) / 200.0;
        }
        // Flags are stored as a double, and readers cast them back with (int) before testing bits.
        a[i + 8] = flags;
    }

    /** Entities the recorder leaves out: decorations, display, interaction and
     * marker entities, spectators and replay puppets. */
    static boolean skip(Entity e) {
        return e instanceof net.minecraft.world.entity.decoration.HangingEntity
                || e instanceof net.minecraft.world.entity.Display
                || e instanceof net.minecraft.world.entity.Interaction
                || e instanceof net.minecraft.world.entity.Marker
                || (e instanceof Player p && p.isSpectator())
                || e instanceof ReplayPuppet;
    }

    /** Samples every entity within about the render distance, the nearest
     * MAX_TRACKED of them. */
    private static void others(Minecraft mc) {
        Player me = mc.player;
        // This is half the render distance in chunks plus one, times 16 for blocks. For example,
        // 12 render chunks give 7 chunks, or 112 blocks, measured horizontally only.
        double r = Terrain.renderChunks() / 2 + 1.0;
        double limit = r * 16;
        java.util.List<Entity> near = nearBuf;
        near.clear();
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e == me || (e == foe && rec != null) || skip(e)) continue;
            double dx = e.getX() - me.getX(), dz = e.getZ() - me.getZ();
            if (dx * dx + dz * dz <= limit * limit) near.add(e);
        }
        // Past MAX_TRACKED (256) entities, only the nearest are kept.
        if (near.size() > MAX_TRACKED) {
            near.sort(java.util.Comparator.comparingDouble(e -> e.distanceToSqr(me)));
            near.subList(MAX_TRACKED, near.size()).clear();
        }
        // Once a recording holds MAX_SAMPLES (600,000) samples, no entity is sampled, so the loop
        // below ends every live track.
        boolean atCap = rec != null && samples >= MAX_SAMPLES;
        // The set holds entity ids.
        var seenIds = seenBuf;
        seenIds.clear();
        for (Entity e : near) {
            Replay.Track t = live.get(e.getId());
            if (t == null && atCap) continue; // no new tracks when full
            if (t == null) {
                t = track(mc, e);
                live.put(e.getId(), t);
            }
            if (atCap) continue; // at the cap nothing samples, so the tracks end below
            double[] a = new double[K];
            put(a, 0, e);
            if (e.isInvisible()) a[8] = (int) a[8] & ~Replay.PRESENT; // invisible: keep the sample, hide the tag
            t.world.add(a);
            if (rec != null) samples++;
            seenIds.add(e.getId());
        }
        // A track ends on the first tick its entity is not sampled. If the entity shows up again,
        // it gets a new track starting at that frame.
        for (var it = live.int2ObjectEntrySet().iterator(); it.hasNext(); ) {
            var en = it.next();
            if (!seenIds.contains(en.getIntKey())) {
                end(en.getValue());
                it.remove();
            }
        }
        nearBuf.clear(); // don't hold entity references between ticks
    }

    private static final java.util.ArrayList<Entity> nearBuf = new java.util.ArrayList<>();
    private static final it.unimi.dsi.fastutil.ints.IntOpenHashSet seenBuf = new it.unimi.dsi.fastutil.ints.IntOpenHashSet();

    // registry-aware JSON ops, rebuilt when the level changes
    private static java.lang.ref.WeakReference<Object> opsLevel;
    private static com.mojang.serialization.DynamicOps<com.google.gson.JsonElement> ops;

    /** Encoded particle options, memoized by the options object; cleared with
     * the ops. */
    private static final Map<Object, String> particleJson = new HashMap<>();
    static com.mojang.serialization.DynamicOps<com.google.gson.JsonElement> ops(Minecraft mc) {
        // The ops are rebuilt per level because the serialization context comes from that level's
        // registries. The weak reference lets an old level be collected.
        if (ops == null || opsLevel == null || opsLevel.get() != mc.level) {
            ops = mc.level.registryAccess().createSerializationContext(com.mojang.serialization.JsonOps.INSTANCE);
            opsLevel = new java.lang.ref.WeakReference<>(mc.level);
            particleJson.clear(); // encodings depend on the registries
        }
        return ops;
    }

    /** Drops the ops and the particle cache. */
    private static void forgetOps() {
        ops = null;
        opsLevel = null;
        particleJson.clear();
    }

    private static Replay.Track track(Minecraft mc, Entity e) {
        Replay.Track t = new Replay.Track();
        t.id = e.getId();
        // frameNo was already advanced this tick, so start is the absolute frame of the first
        // sample.
        t.start = frameNo;
        t.type = typeOf(e);
        t.ghost = e instanceof ArenaGhost;
        if (e instanceof Player) {
            t.name = e.getName().getString();
            // Arena ghosts get a name but no uuid.
            if (!t.ghost) t.uuid = e.getUUID().toString();
        } else if (e.hasCustomName()) t.name = e.getName().getString();
        if (e instanceof LivingEntity le) {
            t.gear = gear(le);
            t.scale = scale(e);
            t.baby = le.isBaby();
        }
        ItemStack stack = e instanceof ItemEntity ie ? ie.getItem()
                : e instanceof net.minecraft.world.entity.projectile.ItemSupplier is ? is.getItem() : ItemStack.EMPTY;
        // Item entities and item-supplying projectiles store their stack encoded as JSON; a failed
        // encoding stores an empty string.
        if (!stack.isEmpty()) t.item = ItemStack.CODEC.encodeStart(ops(mc), stack)
                .result().map(Object::toString).orElse("");
        return t;
    }

    private static void end(Replay.Track t) {
        if (t != null && !t.world.isEmpty()) ended.add(t);
    }

    /** Drops samples and events older than the first frame the buffer can
     * still replay. */
    private static void trim(int keepFrom) {
        for (var t : live.values()) {
            // For example, a track starting at 30, trimmed to keep from 41, loses its first 11
            // samples and restarts at 41.
            int drop = keepFrom - t.start;
            if (drop > 0) {
                t.world.subList(0, Math.min(drop, t.world.size())).clear();
                t.start = keepFrom;
            }
        }
        // Ended tracks that finish before keepFrom are dropped; a live track stays even if trimmed
        // to nothing.
        ended.removeIf(t -> t.start + t.world.size() <= keepFrom);
        events.removeIf(e -> e.frame < keepFrom);
    }

    private static void forgetOthers() {
        live.clear();
        ended.clear();
        events.clear();
        samples = 0;
    }

    /** Cuts each track to the recording's frames, rebased on its origin, and
     * keeps the events inside the recording with their entity references
     * turned into track indices. */
    private static void keepOthers(Replay rec, java.util.List<Replay.Track> all,
                                   java.util.List<Replay.Event> events, int recStart) {
        int n = rec.frames.size();
        for (var t : all) {
            // lo and hi crop the track's absolute samples to the recording's frames. Take recStart
            // 41 and 100 frames: a track starting at 30 with 50 samples keeps samples 11 to 49 and
            // starts at 0. A track starting at 60 keeps from its first sample and starts at frame
            // 19.
            int lo = Math.max(0, recStart - t.start);
            int hi = Math.min(t.world.size(), recStart + n - t.start);
            if (hi - lo < 1) continue;
            t.frames = new java.util.ArrayList<>(hi - lo);
            for (int j = lo; j < hi; j++) {
                double[] o = t.world.get(j);
                float[] f = new float[K];
                for (int i = 0; i < K; i++) f[i] = (float) o[i];
                f[0] = (float) (o[0] - rec.ox);
                f[1] = (float) (o[1] - rec.oy);
                f[2] = (float) (o[2] - rec.oz);
                t.frames.add(f);
            }
            t.start += lo - recStart; // offset into the cropped range
            t.world = null;
            rec.tracks.add(t);
        }
        for (var e : events) {
            int f = e.frame - recStart;
            if (f < 0 || f >= n) continue;
            if (e.kind == Replay.Event.ENTITY) {
                // negative refs (you, the foe) stay; entity ids become the
                // covering track's index, or the event is dropped
                int ref = (int) e.v[0], seg = ref < 0 ? ref : -9;
                for (int s = 0; s < rec.tracks.size() && seg == -9; s++) {
                    var t = rec.tracks.get(s);
                    if (t.id == ref && f >= t.start && f < t.end()) seg = s;
                }
                if (seg == -9) continue;
                e.v[0] = seg;
            } else {
                // Every other kind carries a position in its first three values, rebased like the
                // frames.
                e.v[0] -= rec.ox;
                e.v[1] -= rec.oy;
                e.v[2] -= rec.oz;
            }
            e.frame = f;
            rec.events.add(e);
        }
    }

    private static int ref(Minecraft mc, Entity e) {
        // -1 is you, and -2 is the foe only while recording. Any other entity is its id, which
        // keepOthers later maps to a track index.
        return e == mc.player ? -1 : e == foe && rec != null ? -2 : e.getId();
    }

    /**
     * Packets arrive between ticks, so an event belongs to the frame the next tick records. With
     * frameNo 100 it is stamped 101.
     */
    private static void event(int kind, String id, int data, double... v) {
        if (events.size() < MAX_EVENTS) events.add(new Replay.Event(frameNo + 1, kind, id, data, v));
    }

    static String sound(Holder<SoundEvent> h) {
        return h.value().location().toString();
    }

    // level events raised on the client itself
    public static void levelEvent(int event, net.minecraft.core.BlockPos pos, int data) {
        if (rec != null) event(Replay.Event.LEVEL_EVENT, "", data, pos.getX(), pos.getY(), pos.getZ(), event);
    }

    // sounds played on the client itself
    public static void sound(String id, SoundSource source, double x, double y, double z, float volume, float pitch) {
        if (rec != null) event(Replay.Event.SOUND, id, source.ordinal(), x, y, z, volume, pitch);
    }

    /** Sink for fight recordings: the recorder's own event list. */
    private static final Sink FIGHTS = new Sink() {
        @Override
        public void event(int kind, String id, int data, double... v) { Recorder.event(kind, id, data, v); }
        @Override
        public int ref(Entity e) { return Recorder.ref(Minecraft.getInstance(), e); }
    };

    public static void onPacket(Packet<?> packet) {
        Minecraft mc = Minecraft.getInstance();
        SessionRecorder.onPacket(mc, packet); // sessions record arena time too
        if (!Config.INSTANCE.recordFights) return;
        // Fight packets are not parsed in the arena, or once the level differs from the one being
        // recorded.
        if (Arena.active() || mc.level == null || mc.player == null
                || (rec != null && mc.level != recLevel)) return;
        parse(mc, packet, FIGHTS);
    }

    /** Turns sounds, particles, level events, explosions, entity events and
     * animations in a packet into sink events; the sink decides what an
     * entity reference means. */
    static void parse(Minecraft mc, Packet<?> packet, Sink sink) {
        // A runtime failure while reading a packet is ignored, so that packet just yields no
        // event.
        try {
            if (packet instanceof net.minecraft.network.protocol.game.ClientboundSoundPacket p)
                sink.event(Replay.Event.SOUND, sound(p.getSound()), p.getSource().ordinal(), p.getX(), p.getY(), p.getZ(), p.getVolume(), p.getPitch());
            else if (packet instanceof net.minecraft.network.protocol.game.ClientboundSoundEntityPacket p) {
                Entity src = mc.level.getEntity(p.getId());
                if (src != null)
                    sink.event(Replay.Event.SOUND, sound(p.getSound()), p.getSource().ordinal(), src.getX(), src.getY(), src.getZ(), p.getVolume(), p.getPitch());
            } else if (packet instanceof net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket p) {
                // simple and record params are encoded once per params object
                ParticleOptions po = zenlero.compat.Mc.particle(p);
                com.mojang.serialization.DynamicOps<com.google.gson.JsonElement> ops = ops(mc);
                String data;
                // Simple types and records are cached with the options object as the map key;
                // other options are encoded each time.
                if (po instanceof net.minecraft.core.particles.SimpleParticleType || po instanceof Record) {
                    if (particleJson.size() > 512) particleJson.clear(); // keeps the cache bounded
                    data = particleJson.computeIfAbsent(po, o -> ParticleTypes.CODEC.encodeStart(ops, po)
                            .result().map(Object::toString).orElse(""));
                } else data = ParticleTypes.CODEC.encodeStart(ops, po)
                        .result().map(Object::toString).orElse("");
                if (!data.isEmpty())
                    sink.event(Replay.Event.PARTICLES, data, 0, zenlero.compat.Mc.particles(p));
            } else if (packet instanceof net.minecraft.network.protocol.game.ClientboundLevelEventPacket p && !p.isGlobalEvent())
                sink.event(Replay.Event.LEVEL_EVENT, p.getType() == 2001 // block break: carries the block state
                                ? net.minecraft.commands.arguments.blocks.BlockStateParser.serialize(Block.stateById(p.getData())) : "",
                        p.getData(), p.getPos().getX(), p.getPos().getY(), p.getPos().getZ(), p.getType());
            else if (packet instanceof net.minecraft.network.protocol.game.ClientboundExplodePacket p)
                sink.event(Replay.Event.EXPLOSION, sound(p.explosionSound()), 0, p.center().x, p.center().y, p.center().z, p.radius());
            else if (packet instanceof net.minecraft.network.protocol.game.ClientboundEntityEventPacket p) {
                Entity target = p.getEntity(mc.level);
                byte code = p.getEventId();
                if (target != null && (code == 35 || code == 60
                        || code == 17
                        || code == 3 && !(target instanceof LivingEntity)))
                    sink.event(Replay.Event.ENTITY, "", code, sink.ref(target));
            } else if (packet instanceof net.minecraft.network.protocol.game.ClientboundAnimatePacket p
                    && (p.getAction() == zenlero.compat.Mc.CRIT_ANIMATION || p.getAction() == zenlero.compat.Mc.MAGIC_CRIT_ANIMATION)) {
                Entity target = mc.level.getEntity(p.getId());
                if (target != null)
                    sink.event(Replay.Event.ENTITY, "", p.getAction() == zenlero.compat.Mc.CRIT_ANIMATION ? Replay.Event.CRIT : Replay.Event.MAGIC_CRIT, sink.ref(target));
            }
        } catch (RuntimeException ignored) {}
    }

    /** Item ids in MAINHAND, HEAD, CHEST, LEGS, FEET, OFFHAND order; a player
     * holding an axe shows the first hotbar sword in the main hand instead. */
    static String[] gear(LivingEntity e) {
        EquipmentSlot[] slots = {EquipmentSlot.MAINHAND, EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.OFFHAND};
        String[] g = new String[slots.length];
        if (e.getMainHandItem().is(net.minecraft.tags.ItemTags.AXES) && e instanceof Player p) {
            // Hotbar slots 0 to 8. The first sword found replaces the axe in the main-hand id;
            // other slots stay as worn.
            for (int j = 0; j < 9; j++)
                if (p.getInventory().getItem(j).is(ItemTags.SWORDS)) {
                    String[] w = new String[slots.length];
                    for (int i = 0; i < slots.length; i++)
                        w[i] = BuiltInRegistries.ITEM.getKey(e.getItemBySlot(slots[i]).getItem()).toString();
                    w[0] = BuiltInRegistries.ITEM.getKey(p.getInventory().getItem(j).getItem()).toString();
                    return w;
                }
        }
        for (int i = 0; i < slots.length; i++)
            g[i] = BuiltInRegistries.ITEM.getKey(e.getItemBySlot(slots[i]).getItem()).toString();
        return g;
    }

    private static Entity nearest(Minecraft mc) {
        Entity best = null;
        // An arena ghost is always the target when present. Otherwise it is the nearest live,
        // non-spectator player within 12 blocks.
        if (Arena.ghost() != null) return Arena.ghost();
        for (Player p : mc.level.players())
            if (p != mc.player && p.isAlive() && !p.isSpectator() && p.distanceTo(mc.player) < 12
                    && (best == null || p.distanceTo(mc.player) < best.distanceTo(mc.player)))
                best = p;
        return best;
    }
}
