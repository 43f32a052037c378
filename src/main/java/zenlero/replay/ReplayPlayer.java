package zenlero.replay;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import zenlero.Config;
import zenlero.Dev;
import zenlero.Keys;
import zenlero.compat.Mc;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.LoggerFactory;

/**
 * Drives the two puppets and the tracked entities through a replay, plays its
 * events, draws its hits and owns the camera.
 */
public final class ReplayPlayer {
    /** Playback speeds, an eighth to four times. */
    static final float[] SPEEDS = {0.125f, 0.25f, 0.5f, 1f, 2f, 4f};

    /** Indices for you and the opponent. */
    public static final int YOU = 0, THEM = 1;

    /** Index of quarter speed in SPEEDS. */
    static final int QUARTER = 1;

    /** A hit stays on the screen this many ticks after it lands. */
    static final int SHOW_HIT = 30;

    private static final boolean LOG = Dev.flag("zenlero.recLog");

    public final Replay replay;
    private final ReplayPuppet you;
    private final LivingEntity them;
    private final Vec3 shift;

    /** The frame on the timeline, fractional so slow motion moves smoothly. */
    public double at;
    /**
     * Index 3 is normal speed.
     */
    private int speed = 3;
    public boolean paused;

    /** Which camera preset is showing. */
    public int camera = ORBIT;
    /** What was set last tick, to spot the player changing the camera type themselves. */
    private CameraType lastSet;
    /**
     * The camera type the player chose themselves, and the preset it belongs to; -1 for none.
     */
    private CameraType picked;
    private int pickedFor = -1;

    /** Camera presets. */
    public static final int FOLLOW_YOU = 0, YOUR_EYES = 1, THEIR_EYES = 2,
            FOLLOW_THEM = 3, FREE = 4, ORBIT = 5;
    // The camera key cycles in this order, orbit first.
    static final int[] ORDER = {ORBIT, FOLLOW_YOU, YOUR_EYES, THEIR_EYES, FOLLOW_THEM, FREE};

    /** Degrees the orbit swings a tick at normal speed. */
    static final double ORBIT_DEG_PER_TICK = 0.9;
    /** The orbit's current angle in degrees. */
    private double orbitAngle = -90;
    /**
     * Eased toward what is framed; null before the first orbit tick.
     */
    private Vec3 orbitCenter;
    /** Sneak state last tick, to catch a fresh press. */
    private boolean wasSneaking;

    private final ClientLevel level;
    /** The terrain's block states, resolved once. Null when the file has no terrain. */
    private final BlockState[] states;
    /** Where the recorded blocks sit now, in this level's coordinates. */
    private final int shx, shz;
    /** How many terrain changes are applied to the level; starts at all of them. */
    private int applied;

    /** Entities built for the replay's tracks, one slot per track. */
    private final Entity[] made;
    /**
     * Index of the next event to play.
     */
    private int fired;
    private final RandomSource random = RandomSource.create();
    /** Non-null when replaying a session. */
    private final SessionWorld world;
    /** Recent chat, (text, frame). */
    private final ArrayDeque<String[]> chat = new ArrayDeque<>();
    /** The stretches being reviewed, or null when no review runs. */
    private List<Review.Moment> review;
    /**
     * Index into review of the moment showing.
     */
    private int reviewAt;
    /** The speed the player had before a review took the timeline over. */
    private int speedBefore;
    /** A short message shown for a few seconds. */
    private String note;
    /**
     * Wall-clock time in milliseconds when the note goes away.
     */
    private long noteUntil;

    public ReplayPlayer(Replay replay, ClientLevel level, Vec3 shift, int shx, int shz) {
        this.replay = replay;
        this.shift = shift;
        this.level = level;
        this.shx = shx;
        this.shz = shz;
        this.states = replay.terrain == null ? null : replay.terrain.states();
        // The level holds every change at the start, so the first show() undoes those after frame
        // 0.
        this.applied = replay.terrain == null ? 0 : replay.terrain.changes.size();
        // world must be set before findActions below, which reads it to tell a session from a
        // fight.
        this.world = replay.session ? replay.world : null;

        Minecraft mc = Minecraft.getInstance();
        // Your puppet wears your own skin.
        Supplier<PlayerSkin> youSkin = () -> mc.player == null ? null : mc.player.getSkin();
        Supplier<PlayerSkin> themSkin = replay.foeIsGhost ? youSkin
                : skin(replay.foeId, replay.foe);
        this.made = new Entity[replay.tracks.size()];
        // Found once, up front; the orbit camera looks them up every tick.
        this.actions = findActions();
        this.you = new ReplayPuppet(level, replay.you, replay.youGear, youSkin, false);
        // A mob opponent is built as the real mob; a player gets a puppet.
        LivingEntity mob = replay.foeType != null && !replay.foeType.equals("minecraft:player")
                ? mob(level, replay) : null;
        this.them = mob != null ? mob : new ReplayPuppet(level, replay.foe, replay.foeGear,
                themSkin, replay.foeIsGhost);
        // Ids far above any level entity, so the world cannot collide with a puppet.
        you.setId(2147483636);
        // Tracks get ids counting down from 2147383647 by slot (slot 5 is 2147383642), about a
        // hundred thousand below these two, so track and puppet ids cannot meet.
        them.setId(2147483635);
        // Sized before they enter the level, so their bounding box is the right one
        // from the first tick.
        ReplayPuppet.size(you, replay.youScale, false);
        ReplayPuppet.size(them, replay.foeScale, replay.foeBaby);
        level.addEntity(you);
        level.addEntity(them);
        // Posed at the current frame first, so the snaps below set their previous positions to
        // this pose.
        show();
        // And the first frame drawn is drawn there, not swept in from the origin.
        ReplayPuppet.snap(you);
        ReplayPuppet.snap(them);
    }

    /**
     * Builds the opponent as a real mob with its AI off, dressed in its recorded
     * gear, or null when that fails.
     */
    private static LivingEntity mob(ClientLevel level, Replay replay) {
        try {
            EntityType<?> t = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(replay.foeType));
            // An unknown type, a failed create or a non-living entity gives null, and the caller
            // falls back to a puppet.
            if (t == null || !(t.create(level, EntitySpawnReason.LOAD)
                    instanceof LivingEntity le)) return null;
            if (le instanceof Mob m) m.setNoAi(true);
            le.noPhysics = true;
            le.setNoGravity(true);
            le.setSilent(true);
            // Matches the order of foeGear; unlike tracks, no offhand.
            EquipmentSlot[] slots = {
                    EquipmentSlot.MAINHAND,
                    EquipmentSlot.HEAD,
                    EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS,
                    EquipmentSlot.FEET};
            for (int i = 0; i < Math.min(slots.length, replay.foeGear.length); i++) {
                Item it = BuiltInRegistries.ITEM.getValue(Identifier.parse(replay.foeGear[i]));
                le.setItemSlot(slots[i], it == null ? ItemStack.EMPTY : new ItemStack(it));
            }
            le.setCustomName(Component.literal(replay.foe));
            le.setCustomNameVisible(true);
            return le;
        } catch (Exception e) {
            // Any failure falls back to a puppet rather than stopping the replay.
            return null;
        }
    }

    /** Take the puppets and tracked entities back out. */
    public void remove(ClientLevel level) {
        if (world != null) world.clear(level);
        level.removeEntity(you.getId(), Entity.RemovalReason.DISCARDED);
        level.removeEntity(them.getId(), Entity.RemovalReason.DISCARDED);
        for (int i = 0; i < made.length; i++) {
            if (made[i] != null) {
                level.removeEntity(made[i].getId(), Entity.RemovalReason.DISCARDED);
                // Cleared so show() does not try to remove it again.
                made[i] = null;
            }
        }
    }

    public int frames() {
        return replay.frames.size();
    }

    private double at() {
        return at;
    }

    public float speed() {
        return SPEEDS[speed];
    }

    public float seconds() {
        // One frame a tick at 20 ticks a second: frame 100 is 5 seconds.
        return (float) at / 20.0f;
    }

    /** Play or pause. At the end it starts over instead of sitting on the last frame. */
    public void togglePause() {
        // During a review the end is left to stepReview, which does not restart.
        if (at >= frames() - 1 && review == null) {
            at = 0;
            passEvents();
        }
        paused = !paused;
    }

    public void tick(Minecraft mc, LocalPlayer me) {
        // Replay keys are read only when no screen is open.
        if (mc.gui.screen() == null) keys(mc);

        if (!paused) {
            // The timeline moves by the speed each tick: 0.25 at quarter speed, 4 at fastest. It
            // stops and pauses on the last frame.
            at += speed();
            if (at >= frames() - 1) {
                at = frames() - 1;
                paused = true;
            }
        }
        // After the move, so a review sees the new position before it decides to go on.
        stepReview();
        // Your puppet's pose and size, once a second.
        if (LOG && mc.player != null && mc.player.tickCount % 20 == 0) {
            LoggerFactory.getLogger("zenlero").info(String.format(Locale.ROOT,
                    "[replay] at %.1f s you: pose %s, swim %.2f, %.2f tall",
                    at / 20.0, you.getPose(), you.getSwimAmount(1f), you.getBbHeight()));
        }
        if (world != null) {
            Vec3 cam = mc.gameRenderer.mainCamera().position();
            // Whole frames only for the world, with the camera's x and z telling it where to show
            // chunks.
            world.tick(level, cam.x, cam.z, (int) Math.floor(at));
        }
        show();
        // Events up to and including the current frame are played, after show() so they land on
        // bodies already moved. At quarter speed a new frame is crossed every fourth tick.
        while (fired < replay.events.size() && replay.events.get(fired).frame <= at) {
            play(replay.events.get(fired++));
        }

        boolean sneaking = mc.options.keyShift.isDown();
        // Pressing sneak leaves the current view for the free camera, from where the
        // camera is now.
        if (sneaking && !wasSneaking && camera != FREE) goFree(mc, me);
        wasSneaking = sneaking;

        if (camera == ORBIT) orbit(me);
        else if (camera == FREE) keepOutOfBlocks(me);
        Entity target = switch (camera) {
            case FOLLOW_YOU, YOUR_EYES -> you;
            case THEIR_EYES, FOLLOW_THEM -> them;
            default -> me;
        };
        // The eye views are first person, the follow views third person.
        CameraType view = camera == FOLLOW_YOU || camera == FOLLOW_THEM
                ? CameraType.THIRD_PERSON_BACK : CameraType.FIRST_PERSON;
        if (mc.getCameraEntity() != target) mc.setCameraEntity(target);

        // A camera type the player switched to themselves is kept for as long as
        // the same preset keeps showing.
        if (lastSet != null && mc.options.getCameraType() != lastSet) {
            // The type differs from what was set last tick, so the player changed it; it is kept
            // for this preset only.
            picked = mc.options.getCameraType();
            pickedFor = camera;
        }
        // Changing preset drops the player's choice and goes back to the preset's own view.
        if (picked != null && pickedFor == camera) view = picked;
        else picked = null;
        if (mc.options.getCameraType() != view) mc.options.setCameraType(view);
        // Remembered so next tick can tell a player's change from this one.
        lastSet = view;
        drawHits();
    }

    /**
     * The camera's position and your puppet's, logged at a known partial tick, to
     * tell jitter from how a frame falls between ticks.
     */
    public void logRender(float pt) {
        if (!LOG) return;
        Vec3 cam = Minecraft.getInstance().gameRenderer.mainCamera().position();
        Vec3 yp = you.getPosition(pt);
        LoggerFactory.getLogger("zenlero").info(String.format(Locale.ROOT,
                "[replayframe] at %.3f pt %.3f cam %.3f %.3f %.3f you %.3f %.3f %.3f xo %.3f x %.3f",
                at, pt, cam.x, cam.y, cam.z, yp.x, yp.y, yp.z, you.xo, you.getX()));
    }

    // The replay's key bindings, each press handled as a counted click.
    private void keys(Minecraft mc) {
        while (Keys.seekBack.consumeClick()) seek(paused ? -1 : -40);
        while (Keys.seekForward.consumeClick()) seek(paused ? 1 : 40);
        while (Keys.faster.consumeClick()) speed = Math.min(SPEEDS.length - 1, speed + 1);
        while (Keys.slower.consumeClick()) speed = Math.max(0, speed - 1);
        // Seeking moves one frame when paused and 40 frames, two seconds, when playing.
        while (Keys.camera.consumeClick()) {
            int i = 0;
            while (i < ORDER.length && ORDER[i] != camera) i++;
            // In a session THEIR_EYES and FOLLOW_THEM both become free, so the key cycles orbit,
            // follow you, your eyes, free.
            int next = ORDER[(i + 1) % ORDER.length];
            // A session has no opponent to watch, so their views give way to free mode.
            if (world != null && (next == THEIR_EYES || next == FOLLOW_THEM)) next = FREE;
            if (next == FREE) goFree(mc, mc.player);
            else camera = next;
        }
        // Stepping by hand ends a running review and gives the player back their speed.
        while (Keys.prevHit.consumeClick()) { endReview(); stepHit(-1, onlyYours()); }
        while (Keys.nextHit.consumeClick()) { endReview(); stepHit(1, onlyYours()); }
        while (Keys.review.consumeClick()) {
            if (review != null) { endReview(); note("Review stopped"); }
            else note(startReview());
        }
        while (Keys.track.consumeClick()) {
            // The setting is saved at once so it lasts past this replay.
            Config.INSTANCE.replayTrack = !Config.INSTANCE.replayTrack;
            Config.save();
            note(Config.INSTANCE.replayTrack
                    ? "Action camera on: the orbit follows throws, shots, launches and combos"
                    : "Action camera off: the orbit stays on the fight");
        }
    }

    // Held to step only through your own hits.
    private static boolean onlyYours() {
        return Mc.keyDown(341);
    }

    /**
     * Move to the nearest hit in a direction, or only your own when asked.
     */
    void stepHit(int dir, boolean yours) {
        int now = (int) Math.round(at);
        int best = -1;
        for (Replay.Hit h : replay.hits) {
            int frame = h.frame();
            // Attacker 0 is you.
            if (yours && h.attacker() != 0) continue;
            // Hits past the last frame are never jumped to.
            if (frame >= frames()) continue;
            // Only hits strictly past now in the chosen direction count, and of those the one
            // nearest now.
            if (dir > 0 ? frame <= now || (best >= 0 && frame >= best)
                    : frame >= now || (best >= 0 && frame <= best)) continue;
            best = frame;
        }
        if (best < 0) {
            note((dir > 0 ? "No later hit" : "No earlier hit") + (yours ? " of yours" : ""));
            return;
        }
        // Paused so the hit stays on screen.
        paused = true;
        seekTo(best);
    }

    /** Jumps to a frame. */
    public void jumpTo(int frame) {
        seekTo(frame);
    }

    void seekTo(int at) {
        // Clamped to the recording; the hit boxes and events rely on the frame being in range.
        this.at = Mth.clamp(at, 0, frames() - 1);
        // Chat is rebuilt only from events played going forward, so lines from before the jump are
        // dropped rather than left stale.
        chat.clear();
        show();
        // Events up to the new frame are marked as passed, not played, so a jump does not burst
        // out their sounds and particles.
        passEvents();
        // Snapped after show() so the bodies appear at the new frame instead of sliding there.
        ReplayPuppet.snap(you);
        ReplayPuppet.snap(them);
    }

    /**
     * Begin going over the three worst moments at quarter speed, and return what to
     * tell the player.
     */
    public String startReview() {
        if (world != null) {
            return "Review is for fight replays: a session has no one opponent. "
                    + "Use the hit keys to go from hit to hit.";
        }
        List<Review.Moment> moments = Review.worst(replay, 3);
        if (moments.isEmpty()) return "Nothing to review: no hits or misses in this replay.";
        // The player's speed is saved only when no review runs, so restarting a review still
        // restores the speed from before the first one.
        if (review == null) speedBefore = speed;
        review = moments;
        reviewAt = 0;
        speed = QUARTER;
        paused = false;
        seekTo(moments.get(0).start());
        return String.format(Locale.ROOT,
                "Review: the %s that cost you most, at quarter speed. %s stops it.",
                moments.size() == 1 ? "moment" : moments.size() + " moments",
                Keys.name(Keys.review));
    }

    /** Carry on to the next moment, or stop when the last one is done. */
    private void stepReview() {
        if (review == null) return;
        Review.Moment m = review.get(reviewAt);
        // Capped at the last frame, so a moment running past the end still counts as finished.
        if (at < Math.min(m.end(), frames() - 1)) return;
        // After the last moment the speed comes back and playback stops there.
        if (++reviewAt >= review.size()) {
            int n = review.size();
            endReview();
            paused = true;
            note(String.format(Locale.ROOT, "Review done (%d %s). %s plays it again.",
                    n, n == 1 ? "moment" : "moments", Keys.name(Keys.review)));
            return;
        }
        paused = false;
        seekTo(review.get(reviewAt).start());
    }

    private void endReview() {
        if (review == null) return;
        review = null;
        speed = speedBefore;
    }

    public boolean reviewing() {
        return review != null;
    }

    /** What to say about the moment on screen, or null when there is nothing. */
    public String caption() {
        if (review != null)
            return String.format(Locale.ROOT, "Review %d/%d \u00b7 %s",
                    reviewAt + 1, review.size(), review.get(reviewAt).caption());
        return note != null && System.currentTimeMillis() < noteUntil ? note : null;
    }

    public void note(String text) {
        note = text;
        // Shown for 3.5 seconds of wall time, not replay time, so it lasts the same at any speed
        // or while paused.
        noteUntil = System.currentTimeMillis() + 3500;
    }

    /** Whether the recording carries your inputs. */
    public boolean hasKeys() {
        return replay.keys != null && replay.keys.length > 0;
    }

    /** The keys held in the frame on screen, or -1 when the recording has no keys. */
    public int keysAt() {
        if (!hasKeys()) return -1;
        int i = (int) Math.floor(at);
        // A frame outside the key record reads as nothing held, unlike -1 for no record.
        return i >= 0 && i < replay.keys.length ? replay.keys[i] : 0;
    }

    /** Left or right clicks in the last twenty frames. */
    public int cpsAt(boolean left) {
        if (!hasKeys()) return 0;
        // Past the end of the key record the last frame is used.
        int now = Math.min((int) Math.floor(at), replay.keys.length - 1);
        int n = 0;
        // The 20 frames up to and including now, one second, so the count is clicks per second.
        for (int i = Math.max(0, now - 19); i <= now; i++)
            n += left ? Replay.leftClicks(replay.keys[i]) : Replay.rightClicks(replay.keys[i]);
        return n;
    }

    void seek(int frames) {
        endReview();
        seekTo((int) Math.round(at) + frames);
    }

    /**
     * Brings the level's blocks to the current frame: going forward applies
     * after-states in order, going back restores before-states newest first.
     */
    private void syncBlocks() {
        if (states == null) return;
        // Each change row holds its frame, x, y, z in recorded coordinates, the index of the state
        // before and of the state after. The count below stops at the first later frame, so rows
        // are expected in frame order.
        List<int[]> ch = replay.terrain.changes;
        // How many changes belong at or before the current frame.
        int to = 0;
        while (to < ch.size() && ch.get(to)[0] <= at) to++;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Going back undoes the newest first with before-states. E.g. changes at frames 10, 10,
        // 20, 30, 40 and at 25: the count is 3, so with 5 applied, rows 4 then 3 are undone.
        while (applied > to) {
            int[] c = ch.get(--applied);
            // Flag 3 updates neighbours and redraws the block, as an ordinary placement does.
            level.setBlock(p.set(c[1] + shx, c[2], c[3] + shz), states[c[4]], 3);
        }
        // Going forward reapplies after-states oldest first, so each spot ends on its latest
        // change.
        while (applied < to) {
            int[] c = ch.get(applied++);
            level.setBlock(p.set(c[1] + shx, c[2], c[3] + shz), states[c[5]], 3);
        }
    }

    /** How many block changes the recording holds. */
    public int blockChanges() {
        return replay.terrain == null ? 0 : replay.terrain.changes.size();
    }

    /** How many of them are applied now. */
    public int blocksShown() {
        return applied;
    }

    private void show() {
        if (replay.frames.isEmpty()) return;
        syncBlocks();
        // The two frames around the fractional position and the fraction between them: at 12.25
        // poses 25% of the way from frame 12 to 13; the last frame pairs with itself.
        int a = (int) Math.floor(at);
        int b = Math.min(frames() - 1, a + 1);
        float f = (float) (at - a);
        float[] fa = replay.frames.get(a), fb = replay.frames.get(b);
        put(you, fa, fb, 0, f);
        putThem(fa, fb, f);

        // Tracked entities, built while their track runs and removed outside it.
        for (int i = 0; i < made.length; i++) {
            Replay.Track t = replay.tracks.get(i);
            // The track's own frame index; its entity exists only while the frame lies inside the
            // track.
            int ti = a - t.start;
            if (ti < 0 || ti >= t.frames.size()) {
                if (made[i] != null) {
                    level.removeEntity(made[i].getId(), Entity.RemovalReason.DISCARDED);
                    made[i] = null;
                }
                continue;
            }
            // Rebuilt if the level dropped it; a track that cannot be built is tried again on the
            // next show.
            if (made[i] == null || made[i].isRemoved()) made[i] = make(t, i);
            if (made[i] == null) continue;
            float[] ta = t.frames.get(ti), tb = t.frames.get(Math.min(t.frames.size() - 1, ti + 1));
            if (made[i] instanceof LivingEntity le) put(le, ta, tb, 0, f);
            else place(made[i], ta, tb, f);
        }
    }

    /** A recorded player's skin: from the player list, else looked up by UUID. */
    static Supplier<PlayerSkin> skin(String uuid, String name) {
        Minecraft mc = Minecraft.getInstance();
        UUID id;
        try {
            id = uuid == null || uuid.isEmpty() ? null : UUID.fromString(uuid);
        } catch (IllegalArgumentException e) {
            id = null;
        }
        // A missing or unreadable UUID gives a skin supplier that always returns null.
        if (id == null) return () -> null;
        UUID u = id;
        return () -> {
            // The player list is asked on every call, so a player who joins later shows their live
            // skin.
            PlayerInfo info = mc.getConnection() == null ? null
                    : mc.getConnection().getPlayerInfo(u);
            if (info != null) return info.getSkin();
            // Not in the player list, so ask the profile resolver; the answer is kept,
            // so the request goes out once.
            Supplier<PlayerSkin> s = looked(u, name);
            return s == null ? null : s.get();
        };
    }

    /** Accounts already asked about, and the answer, skin or no skin. */
    private static final Map<UUID, CompletableFuture<Optional<Supplier<PlayerSkin>>>>
            looked = new ConcurrentHashMap<>();

    private static Supplier<PlayerSkin> looked(UUID id, String name) {
        // Only version-4 UUIDs are looked up; others get no skin from here.
        if (id.version() != 4) return null;
        Minecraft mc = Minecraft.getInstance();
        // One future per UUID, kept for good, so each account is asked once even when the answer
        // was no skin or a failure. The fetch runs off thread; the skin lookup is made on the
        // game's thread.
        return looked.computeIfAbsent(id, target -> CompletableFuture
                .supplyAsync(() -> mc.services().profileResolver().fetchById(target))
                .thenApplyAsync(resolved -> {
                    if (LOG) LoggerFactory.getLogger("zenlero").info(
                            "[replay] Mojang profile of {}: {}", name, resolved.isPresent() ? "found" : "none");
                    // Until the answer comes, getNow gives empty and the skin stays null.
                    return resolved.map(p -> mc.getSkinManager().createLookup(p, false));
                }, mc)
                .exceptionally(t -> Optional.empty()))
                .getNow(Optional.empty()).orElse(null);
    }

    /** Build the entity for a track into the level, or null when it cannot be. */
    private Entity make(Replay.Track t, int slot) {
        // A broken track must not stop the replay.
        Entity e;
        try {
            // A player track becomes a puppet, with your own skin for a ghost and "Player" for a
            // blank name.
            if (t.type.equals("minecraft:player")) {
                // A ghost wears your own skin.
                Minecraft mc = Minecraft.getInstance();
                Supplier<PlayerSkin> sk = t.ghost
                        ? () -> mc.player == null ? null : mc.player.getSkin()
                        : skin(t.uuid, t.name);
                e = new ReplayPuppet(level, t.name.isEmpty() ? "Player" : t.name, t.gear, sk, t.ghost);
            } else {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(t.type));
                e = type == null ? null
                        : type.create(level, EntitySpawnReason.LOAD);
                if (e == null) return null;
                e.noPhysics = true;
                e.setNoGravity(true);
                e.setSilent(true);
                if (e instanceof Mob m) m.setNoAi(true);
                // Dressed in its recorded gear.
                if (e instanceof LivingEntity le) {
                    EquipmentSlot[] slots = {
                            EquipmentSlot.MAINHAND,
                            EquipmentSlot.HEAD,
                            EquipmentSlot.CHEST,
                            EquipmentSlot.LEGS,
                            EquipmentSlot.FEET,
                            EquipmentSlot.OFFHAND};
                    // Gear entries map in slot order, offhand last; extras are ignored and an
                    // unknown item leaves the slot empty.
                    for (int i = 0; i < Math.min(slots.length, t.gear.length); i++) {
                        Item it = BuiltInRegistries.ITEM.getValue(Identifier.parse(t.gear[i]));
                        le.setItemSlot(slots[i], it == null ? ItemStack.EMPTY : new ItemStack(it));
                    }
                }
                // Dropped and thrown items show their recorded stack.
                if (!t.item.isEmpty()) {
                    // The stack is read from JSON with the level's registries; one that does not
                    // parse shows as empty.
                    ItemStack stack = ItemStack.CODEC.parse(
                            level.registryAccess().createSerializationContext(JsonOps.INSTANCE),
                            JsonParser.parseString(t.item)).result().orElse(ItemStack.EMPTY);
                    if (e instanceof ItemEntity ie) ie.setItem(stack);
                    else if (e instanceof ThrowableItemProjectile proj) proj.setItem(stack);
                }
                if (!t.name.isEmpty()) e.setCustomName(Component.literal(t.name));
            }
            // Sized before it enters the level, as the fighters are.
            if (e instanceof LivingEntity le)
                ReplayPuppet.size(le, t.scale, t.baby);
        } catch (RuntimeException ex) {
            return null;
        }
        e.setId(2147383647 - slot);
        level.addEntity(e);
        if (LOG) LoggerFactory.getLogger("zenlero").info(String.format(Locale.ROOT,
                "[replay] made %s %s: scale %.2f, baby %b, %.2f x %.2f",
                t.type, t.name, t.scale, t.baby, e.getBbWidth(), e.getBbHeight()));
        return e;
    }

    /** Moves a non-living entity between two track frames. */
    private void place(Entity e, float[] fa, float[] fb, float f) {
        // The old position is set first so rendering eases from where it was, not from a stale
        // spot.
        e.setOldPosAndRot();
        e.setPos(new Vec3(Mth.lerp(f, fa[0], fb[0]), Mth.lerp(f, fa[1], fb[1]), Mth.lerp(f, fa[2], fb[2]))
                .add(shift));
        e.setDeltaMovement(Vec3.ZERO);
        e.setYRot(Mth.rotLerp(f, fa[3], fb[3]));
        e.setXRot(Mth.lerp(f, fa[4], fb[4]));
        // Frame flag bit 8 marks the entity as shown.
        e.setInvisible((((int) fa[8]) & Replay.PRESENT) == 0);
        // Flag bit 0x80 means burning; twenty ticks keeps the flame up until the next frame says
        // otherwise.
        e.setRemainingFireTicks((((int) fa[8]) & Replay.FIRE) != 0 ? 20 : 0);
        // Primed TNT shows its recorded fuse.
        if (e instanceof PrimedTnt tnt)
            tnt.setFuse(Math.max(1, Math.round(fa[6] * 200)));
    }

    private void passEvents() {
        // Counts events at or before now without playing them. The loop stops at the first later
        // event, so events are expected in frame order.
        fired = 0;
        while (fired < replay.events.size() && replay.events.get(fired).frame <= at) fired++;
    }

    private void play(Replay.Event e) {
        Minecraft mc = Minecraft.getInstance();
        double[] v = e.v;
        try {
            switch (e.kind) {
                case Replay.Event.SOUND -> {
                    // A category index out of range plays as neutral.
                    SoundSource cat = e.data >= 0 && e.data < SoundSource.values().length
                            ? SoundSource.values()[e.data] : SoundSource.NEUTRAL;
                    sound(e.id, cat, (float) v[3], (float) v[4], at(v));
                }
                case Replay.Event.PARTICLES -> {
                    ParticleOptions opt = ParticleTypes.CODEC.parse(
                            level.registryAccess().createSerializationContext(JsonOps.INSTANCE),
                            JsonParser.parseString(e.id)).result().orElse(null);
                    if (opt == null) return;
                    Vec3 p = at(v);
                    // A count of 0 is one particle moving with velocity v[3..5] times v[6];
                    // otherwise up to 200 particles spread by v[3..5] with speed v[6].
                    int count = (int) v[7];
                    boolean always = v[8] != 0, far = v[9] != 0;
                    if (count == 0) {
                        level.addParticle(opt, always, far,
                                p.x, p.y, p.z, v[6] * v[3], v[6] * v[4], v[6] * v[5]);
                    } else {
                        for (int i = 0; i < Math.min(count, 200); i++)
                            level.addParticle(opt, always, far,
                                    p.x + random.nextGaussian() * v[3],
                                    p.y + random.nextGaussian() * v[4],
                                    p.z + random.nextGaussian() * v[5],
                                    random.nextGaussian() * v[6], random.nextGaussian() * v[6],
                                    random.nextGaussian() * v[6]);
                    }
                }
                case Replay.Event.LEVEL_EVENT -> {
                    int data = e.data;
                    // A recorded block state replaces the raw data.
                    if (!e.id.isEmpty()) {
                        // The recorded state is parsed and its numeric id sent as the event data.
                        BlockState state = BlockStateParser.parseForBlock(
                                BuiltInRegistries.BLOCK, e.id, false).blockState();
                        data = Block.getId(state);
                    }
                    // Half a block is added before flooring so a coordinate a hair below a whole
                    // number still lands on the intended block.
                    level.levelEvent(null, (int) v[3], BlockPos.containing(at(v).add(0.5, 0.5, 0.5)), data);
                }
                case Replay.Event.EXPLOSION -> {
                    Vec3 b = at(v);
                    // Large explosions use the emitter.
                    level.addParticle(v[3] >= 2 ? ParticleTypes.EXPLOSION_EMITTER : ParticleTypes.EXPLOSION,
                            b.x, b.y, b.z, 1, 0, 0);
                    // Pitch varies between 0.56 and 0.84 around 0.7.
                    if (!e.id.isEmpty())
                        sound(e.id, SoundSource.BLOCKS, 4f,
                                (1f + (random.nextFloat() - random.nextFloat()) * 0.2f) * 0.7f, b);
                }
                case Replay.Event.ENTITY -> {
                    int i = (int) v[0];
                    // -1 is your puppet, -2 the opponent, 0 and up a track slot.
                    Entity t = i == -1 ? you : i == -2 ? them
                            : i >= 0 && i < made.length ? made[i] : null;
                    if (t == null) return;
                    // Critical hits through the emitter that tracks the entity.
                    if (e.data == Replay.Event.MAGIC_CRIT) mc.particleEngine.createTrackingEmitter(t, ParticleTypes.ENCHANTED_HIT);
                    else if (e.data == Replay.Event.CRIT) mc.particleEngine.createTrackingEmitter(t, ParticleTypes.CRIT);
                    // The totem pop gets its particles and sound here.
                    else if (e.data == 35) {
                        mc.particleEngine.createTrackingEmitter(t, ParticleTypes.TOTEM_OF_UNDYING, 30);
                        sound("minecraft:item.totem.use", SoundSource.PLAYERS, 1f, 1f, t.position());
                    } else t.handleEntityEvent((byte) e.data);
                }
                case Replay.Event.GEAR -> {
                    int i = (int) v[0];
                    Entity t = i == -1 ? you : i >= 0 && i < made.length ? made[i] : null;
                    // Carried on so a track built later still dresses.
                    String[] gear = e.id.split("\\|", -1);
                    // The -1 limit keeps trailing empty entries, so each gear entry stays in its
                    // slot.
                    if (i >= 0 && i < replay.tracks.size()) replay.tracks.get(i).gear = gear;
                    if (t instanceof ReplayPuppet p) p.wear(gear);
                }
                case Replay.Event.CHAT -> {
                    // The frame travels with the text so chatLines can age it out.
                    chat.addLast(new String[]{e.id, String.valueOf(e.frame)});
                    // Only the last eight lines are kept.
                    while (chat.size() > 8) chat.removeFirst();
                }
                default -> { }
            }
        } catch (Exception ignored) {
            // A bad event must not stop playback.
        }
    }

    private Vec3 at(double[] v) {
        return new Vec3(v[0], v[1], v[2]).add(shift);
    }

    private void sound(String id, SoundSource cat, float volume, float pitch, Vec3 at) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(Identifier.parse(id),
                cat, volume, pitch, random, false, 0, SoundInstance.Attenuation.LINEAR,
                at.x, at.y, at.z, false));
    }

    /**
     * Whether the opponent is present in a frame: shown, and not standing on your
     * exact spot.
     */
    static boolean themHere(float[] f) {
        int o = 9;
        if ((((int) f[o + 8]) & Replay.PRESENT) == 0) return false;
        float dx = f[o] - f[0], dy = f[o + 1] - f[1], dz = f[o + 2] - f[2];
        // 0.0004 is 0.02 squared: within two hundredths of a block of your spot counts as not
        // there.
        return dx * dx + dy * dy + dz * dz >= 0.0004f;
    }

    private void putThem(float[] fa, float[] fb, float f) {
        boolean here = themHere(fa);
        // The puppet is told it is gone as well as made invisible.
        if (them instanceof ReplayPuppet rp) rp.gone = !here;
        if (!here) {
            them.setInvisible(true);
            return;
        }
        // Not lerped toward a frame in which they are gone.
        put(them, fa, themHere(fb) ? fb : fa, 9, f);
    }

    /** Poses a living entity between two frames, reading from offset o. */
    private void put(LivingEntity p, float[] fa, float[] fb, int o, float f) {
        // The last two values are read whole from the earlier frame, never blended.
        ReplayPuppet.pose(p, new Vec3(Mth.lerp(f, fa[o], fb[o]), Mth.lerp(f, fa[o + 1], fb[o + 1]),
                        Mth.lerp(f, fa[o + 2], fb[o + 2])).add(shift),
                Mth.rotLerp(f, fa[o + 3], fb[o + 3]), Mth.lerp(f, fa[o + 4], fb[o + 4]),
                Mth.rotLerp(f, fa[o + 5], fb[o + 5]), Mth.lerp(f, fa[o + 6], fb[o + 6]),
                (int) fa[o + 7], (int) fa[o + 8]);
    }

    /**
     * Recent hits: the struck box, the attacker's box, and a line from the
     * attacker's eye to where the hit landed, fading over SHOW_HIT ticks.
     */
    private void drawHits() {
        for (Replay.Hit h : replay.hits) {
            // A hit shows from one frame before it lands until 30 frames after.
            if (h.frame() > at + 1 || h.frame() < at - SHOW_HIT) continue;
            if (h.frame() >= frames()) continue;
            float[] fh;
            if (h.track() != null) {
                // A tracked entity was involved: its frame takes the opponent's slot.
                fh = withTrack(replay.frames.get(h.frame()), h.track(), h.frame());
                if (fh == null) continue;
            } else {
                fh = replay.frames.get(h.frame());
            }

            // Offsets of the attacker and of the one struck.
            int attackerAt = h.attacker() == 0 ? 0 : 9, struckAt = h.attacker() == 0 ? 9 : 0;
            // Skipped unless both bodies are shown in that frame.
            if ((((int) fh[attackerAt + 8]) & Replay.PRESENT) == 0 || (((int) fh[struckAt + 8]) & Replay.PRESENT) == 0) continue;

            // Your eye is 1.62 blocks up, 1.27 when sneaking, times your scale; the opponent's
            // comes from its entity.
            Vec3 eye = pos(fh, attackerAt).add(0, attackerAt == 0
                            ? ((((int) fh[attackerAt + 8]) & Replay.CROUCH) != 0 ? 1.27 : 1.62) * replay.youScale
                            : them.getEyeHeight(), 0);
            AABB box = box(fh, struckAt);
            // The point of the struck box nearest to the eye.
            Vec3 closest = new Vec3(
                    Mth.clamp(eye.x, box.minX, box.maxX),
                    Mth.clamp(eye.y, box.minY, box.maxY),
                    Mth.clamp(eye.z, box.minZ, box.maxZ));
            // The recorded aim point, when there is one.
            Vec3 end = h.aimed() ? pos(fh, struckAt).add(h.ax(), h.ay(), h.az()) : closest;
            // Your reach is the recorded one; the opponent's is taken as 3.
            double reach = h.attacker() == 0 ? replay.youRange : 3.0;
            // Orange for a disable, grey for a block, red when flagged or over reach by more than
            // 0.3, yellow when over reach at all, else green.
            int color = "disable".equals(h.mark()) ? 0xFFAA00
                    : "block".equals(h.mark()) ? 0xAAAAAA
                    : h.flagged() || h.reach() > reach + 0.3 ? 0xFF5555
                    : h.reach() > reach ? 0xFFFF55 : 0x55FF55;
            // Fades to 30% over SHOW_HIT ticks.
            int a = Math.round(255 * (1 - 0.7f * (float) Math.max(0, at() - h.frame()) / SHOW_HIT));
            // Alpha is 255 at the hit, 166 fifteen ticks on and 77 at thirty; it sits in the top
            // byte. The attacker's box uses a third of it.
            int c = a << 24 | color;
            Gizmos.cuboid(box.inflate(0.01), GizmoStyle.stroke(c, 2));
            // The attacker's box.
            Gizmos.cuboid(box(fh, attackerAt), GizmoStyle.stroke(a / 3 << 24 | 0xFFFFFF, 1));
            Gizmos.line(eye, end, c, 3f);
            Gizmos.cuboid(new AABB(end, end).inflate(0.06), GizmoStyle.fill(c));
            // A critical rises from the strike.
            if (h.attacker() == 0 && h.crit())
                Gizmos.line(end, end.add(0, 0.4, 0), a << 24 | 0x55FFFF, 3f);
        }

    }

    /** Where a body's feet stand in the level. */
    Vec3 pos(float[] f, int o) {
        return new Vec3(f[o], f[o + 1], f[o + 2]).add(shift);
    }

    /**
     * The frame with a track's frame copied into the opponent's slot, or null when
     * the track has no frame then. Copies, since the frames are the recording.
     */
    private float[] withTrack(float[] src, int track, int frame) {
        if (track < 0 || track >= replay.tracks.size()) return null;
        Replay.Track t = replay.tracks.get(track);
        int ti = frame - t.start;
        if (ti < 0 || ti >= t.frames.size()) return null;
        // Cloned so the recording's own frame is untouched.
        float[] f = src.clone();
        // A track frame has the same nine values as a fighter's slot.
        System.arraycopy(t.frames.get(ti), 0, f, 9, 9);
        return f;
    }

    /** The name of whoever the hit involved besides you. */
    public String otherName(Replay.Hit h) {
        if (h.track() == null) return replay.foe;
        if (h.track() < 0 || h.track() >= replay.tracks.size()) return "?";
        Replay.Track t = replay.tracks.get(h.track());
        // Unnamed entities go by their type.
        return !t.name.isEmpty() ? t.name : t.type.replace("minecraft:", "");
    }

    /** The chat that should be on the screen now. */
    public List<String> chatLines() {
        // Lines from the last 200 frames, ten seconds, up to now.
        List<String> out = new ArrayList<>();
        for (String[] m : chat)
            if (Integer.parseInt(m[1]) > at - 200 && Integer.parseInt(m[1]) <= at)
                out.add(m[0]);
        return out;
    }

    public boolean isSession() {
        return world != null;
    }

    public String worldStatus() {
        return world == null ? null : String.format(Locale.ROOT,
                "World: %d chunks showing of %d recorded",
                world.chunksLoaded(), world.chunkCount());
    }

    AABB box(float[] f, int o) {
        Vec3 at = pos(f, o);
        boolean sneak = (((int) f[o + 8]) & Replay.CROUCH) != 0;
        // Players and puppets are 0.6 wide and 1.8 tall, 1.5 sneaking, times their scale; a mob
        // opponent uses its own box unscaled.
        double s = o == 0 ? replay.youScale
                : them instanceof ReplayPuppet ? replay.foeScale : 1;
        double w = (o == 0 || them instanceof ReplayPuppet ? 0.6
                : them.getBbWidth()) * s;
        double h = o == 0 || them instanceof ReplayPuppet ? (sneak ? 1.5 : 1.8)
                : them.getBbHeight();
        return new AABB(at.x - w / 2, at.y, at.z - w / 2, at.x + w / 2, at.y + h * s, at.z + w / 2);
    }

    /** The latest hit within the last forty frames, or null. */
    public Replay.Hit currentHit() {
        Replay.Hit best = null;
        // Any hit in the last 40 frames, two seconds; the last one in list order wins.
        for (Replay.Hit h : replay.hits) if (h.frame() <= at && h.frame() > at - 40) best = h;
        return best;
    }

    public String title() {
        if (world != null) {
            return "Session replay · " + replay.you + " · "
                    + new SimpleDateFormat("MMM d HH:mm", Locale.ROOT).format(new Date(replay.time))
                    + (replay.server != null && !replay.server.isEmpty() ? " · " + replay.server : "");
        }
        return "Replay · " + replay.you + " vs " + replay.foe + replay.outcome() + " · "
                + new SimpleDateFormat("MMM d HH:mm", Locale.ROOT).format(new Date(replay.time))
                + (replay.server != null && !replay.server.isEmpty() ? " · " + replay.server : "");
    }

    public String cameraName() {
        return switch (camera) {
            case FOLLOW_YOU -> "following " + replay.you;
            case YOUR_EYES -> replay.you + "'s eyes";
            case THEIR_EYES -> replay.foe + "'s eyes";
            case FOLLOW_THEM -> "following " + replay.foe;
            case ORBIT -> (world != null ? "orbiting " + replay.you : "orbiting the fight")
                    + (tracking != null ? " \u00b7 following " + actionName(tracking) : "")
                    + (Config.INSTANCE.replayTrack ? "" : " \u00b7 action camera off");
            default -> "free camera (click a fighter to watch them)";
        };
    }

    /**
     * Into free camera: the given entity is put where the camera is now, looking
     * the same way, and stopped.
     */
    void goFree(Minecraft mc, Entity me) {
        if (camera != FREE && me != null) {
            Camera cam = mc.gameRenderer.mainCamera();
            // The entity is placed so its eyes sit where the camera was.
            Vec3 eye = cam.position().subtract(0, me.getEyeHeight(), 0);
            me.snapTo(eye.x, eye.y, eye.z, cam.yRot(), cam.xRot());
            me.setDeltaMovement(Vec3.ZERO);
        }
        // Forgets the last clear spot, so keepOutOfBlocks does not pull the new position back to
        // an old one.
        lastFree = null;
        camera = FREE;
    }

    /**
     * In free camera, a click on a puppet switches to its eyes, taking whichever the
     * look line meets first. Returns whether one was hit.
     */
    public boolean click(Entity viewer) {
        if (camera != FREE || viewer == null) return false;
        Vec3 from = viewer.getEyePosition();
        // The look line reaches 64 blocks.
        Vec3 to = from.add(viewer.getViewVector(1f).scale(64));
        double dYou = you.getBoundingBox().clip(from, to)
                .map(from::distanceToSqr).orElse(Double.MAX_VALUE);
        double dThem = them.isInvisible() ? Double.MAX_VALUE
                : them.getBoundingBox().clip(from, to)
                .map(from::distanceToSqr).orElse(Double.MAX_VALUE);
        if (dYou == Double.MAX_VALUE && dThem == Double.MAX_VALUE) return false;
        // The nearer body wins; on a tie, you.
        camera = dYou <= dThem ? YOUR_EYES : THEIR_EYES;
        return true;
    }

    public boolean isFree() {
        return camera == FREE;
    }

    /** Whether the camera is placed through the local player rather than an entity
     *  it watches: in free and orbit. */
    public boolean cameraFlies() {
        return camera == FREE || camera == ORBIT;
    }

    /** Which way the orbit turns. */
    private int orbitDir = 1;
    /** The camera's eased distance from the point it watches, -1 before the first. */
    private double arm = -1;
    /** How far out the orbit draws itself. */
    private double frameR = 5;
    /** The action the camera is following for the moment, when one was found. */
    private Action tracking;
    private final List<Action> actions;
    /** Where the free camera last stood clear of blocks. */
    private Vec3 lastFree;

    /**
     * The orbit camera: circles the fight, drawing out as the action spreads and in
     * as it closes, and swings round to where walls leave the view open.
     */
    private void orbit(LocalPlayer me) {
        if (me == null) return;
        // The action worth following now, when the action camera is on.
        Action act = Config.INSTANCE.replayTrack ? actionNow() : null;
        tracking = act;
        // In a fight the opponent is framed too, when shown and near enough; an
        // action widens how near.
        boolean them = world == null && this.them != null
                && !this.them.isInvisible()
                && this.them.distanceTo(you) < (act != null ? 48 : 12);
        // Everything to keep in view, gathered as a box.
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE,
                -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        // Bodies are framed one block above their feet.
        frame(box, you.position().add(0, 1, 0));
        if (them) frame(box, this.them.position().add(0, 1, 0));
        // A throw frames the shot now and a little ahead.
        if (act != null && act.kind() == THROW) {
            // The shot now and six frames on, never past where it landed.
            Vec3 shot = shotAt(act, at);
            Vec3 soon = shotAt(act, Math.min(at + 6, act.landed()));
            if (shot != null) frame(box, shot);
            if (soon != null) frame(box, soon);
        }
        Vec3 center = new Vec3((box[0] + box[3]) / 2, (box[1] + box[4]) / 2, (box[2] + box[5]) / 2);
        // Half the box's diagonal: the radius of a sphere around the centre that holds everything
        // framed.
        double fits = Math.sqrt((box[3] - box[0]) * (box[3] - box[0])
                + (box[4] - box[1]) * (box[4] - box[1])
                + (box[5] - box[2]) * (box[5] - box[2])) / 2;
        // Centre and distance ease toward what is wanted, so neither jumps.
        orbitCenter = orbitCenter == null ? center
                : orbitCenter.add(center.subtract(orbitCenter).scale(act != null ? 0.2 : 0.25));
        // The distance wanted grows with the spread: fighters 4 blocks apart give a half diagonal
        // of 2 and a reach of 2 * 1.6 + 3.5 = 6.7, held between 5 and 48.
        double reach = fits * 1.6 + 3.5;
        double wanted = Mth.clamp(reach, 5, 48);
        // Draws out at 12% of the gap a tick and in at 25%, so the view closes faster than it
        // widens.
        frameR += (wanted - frameR) * (wanted > frameR ? 0.12 : 0.25);
        // Higher as it draws out: 2.2 blocks above the centre at radius 5, 5.2 at radius 15.
        double rise = 2.2 + (frameR - 5) * 0.3;

        double want;
        // With a heading, watch side-on to it, from whichever side is nearer.
        if (act != null && act.dirX() * act.dirX() + act.dirZ() * act.dirZ() > 1e-6) {
            // The heading's angle and the two side-on angles, each written as the current angle
            // plus a wrapped offset, so both lie within 180 degrees and the nearer side is picked
            // without a turn the long way.
            double along = Math.toDegrees(Math.atan2(act.dirZ(), act.dirX()));
            double left = orbitAngle + Mth.wrapDegrees(along + 90 - orbitAngle);
            double right = orbitAngle + Mth.wrapDegrees(along - 90 - orbitAngle);
            want = Math.abs(left - orbitAngle) <= Math.abs(right - orbitAngle) ? left : right;
        } else if (act != null && act.kind() == COMBO && them) {
            // A combo is watched side-on to the line between the two.
            double along = Math.toDegrees(Math.atan2(
                    this.them.getZ() - you.getZ(), this.them.getX() - you.getX()));
            double left = orbitAngle + Mth.wrapDegrees(along + 90 - orbitAngle);
            double right = orbitAngle + Mth.wrapDegrees(along - 90 - orbitAngle);
            want = Math.abs(left - orbitAngle) <= Math.abs(right - orbitAngle) ? left : right;
        } else {
            // Free drift at 0.9 degrees a tick times playback speed: a full circle takes 400 ticks
            // at normal speed, 200 at double. Paused or following an action, it holds still.
            want = orbitAngle + (paused || act != null ? 0 : ORBIT_DEG_PER_TICK * speed() * orbitDir);
        }
        Vec3 watched = focusPoint();
        double target = want;
        // When the view from the wanted angle is blocked, search both ways in ten
        // degree steps for a clear one, or else the clearest.
        boolean swing = open(watched, want, frameR, rise) < 0.9;
        if (swing) {
            double best = want;
            double bestOpen = -1;
            // Tries 10, 20, ... up to 180 degrees, on the drift's side first at each offset. The
            // first angle at least 95% clear is taken at once; otherwise the clearest found.
            searching: for (int offset = 1; offset <= 18; offset++) {
                for (int s = 0; s < 2; s++) {
                    double a = want + (s == 0 ? orbitDir : -orbitDir) * offset * 10;
                    double o = open(watched, a, frameR, rise);
                    if (o >= 0.95) {
                        best = a;
                        bestOpen = o;
                        break searching;
                    }
                    if (o > bestOpen) {
                        best = a;
                        bestOpen = o;
                    }
                }
            }
            // A search that ends behind the drift direction flips the drift, so it does not keep
            // swinging back into the wall.
            target = best;
            // The drift turns round when the way out lies behind.
            if (act == null && Math.signum(target - orbitAngle) == -orbitDir)
                orbitDir = -orbitDir;
        }
        // Plain drift already moves in small steps and is set directly; swings and action angles
        // close 20% of the gap a tick, at most 4 degrees.
        if (!swing && act == null) orbitAngle = target;
        else orbitAngle += Mth.clamp((target - orbitAngle) * 0.2, -4, 4);
        double az = Math.toRadians(orbitAngle);
        // The wanted position, pulled in against walls, then looking back at the centre.
        Vec3 desired = orbitCenter.add(Math.cos(az) * frameR, rise, Math.sin(az) * frameR);
        Vec3 c = solve(watched, desired);
        double dx = orbitCenter.x - c.x, dy = orbitCenter.y - c.y, dz = orbitCenter.z - c.z;
        // Converts the maths angle of the look direction to a game yaw, where yaw 0 faces +z:
        // looking along +z gives atan2(1, 0) = 90, less 90 = 0.
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90;
        // Kept continuous with the current yaw, so it never spins the long way.
        float bodyYaw = me.getYRot() + Mth.wrapDegrees(yaw - me.getYRot());
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz)));
        // The local player is placed so its eyes, not its feet, land on the solved camera point.
        me.setPos(c.x, c.y - me.getEyeHeight(), c.z);
        me.setDeltaMovement(Vec3.ZERO);
        me.setYRot(bodyYaw);
        me.setXRot(pitch);
        me.setYHeadRot(bodyYaw);
    }

    /** Grows a min/max box to hold a point. */
    private static void frame(double[] box, Vec3 p) {
        box[0] = Math.min(box[0], p.x);
        box[1] = Math.min(box[1], p.y);
        box[2] = Math.min(box[2], p.z);
        box[3] = Math.max(box[3], p.x);
        box[4] = Math.max(box[4], p.y);
        box[5] = Math.max(box[5], p.z);
    }

    /** The orbit's centre, or your eyes when the centre is inside a block. */
    private Vec3 focusPoint() {
        return blocked(orbitCenter, 0.1) ? you.getEyePosition() : orbitCenter;
    }

    /** How much of the line from the eye to the orbit position at an angle is
     *  clear, from 0 to 1. */
    private double open(Vec3 eye, double az, double r, double up) {
        double t = Math.toRadians(az);
        Vec3 at = orbitCenter.add(Math.cos(t) * r, up, Math.sin(t) * r);
        double d = at.distanceTo(eye);
        // A position on the eye counts as fully open.
        return d < 1e-6 ? 1 : rayClear(eye, at) / d;
    }

    /**
     * Where the camera may go on the line from the eye to where it is wanted: short
     * of the nearest wall along nine parallel rays, eased so it pulls in quickly and
     * lets out slowly, and stepped in further while it sits inside a block.
     */
    private Vec3 solve(Vec3 eye, Vec3 desired) {
        Vec3 d = desired.subtract(eye);
        double full = d.length();
        if (full < 1e-6) return eye;
        d = d.scale(1 / full);

        double clear = full;
        // Nine rays: the centre line plus the eight corners of a 0.3 cube around it (each corner
        // bit picks -0.15 or +0.15 on one axis), so a camera with some width cannot graze a wall
        // edge.
        for (int corner = 0; corner < 9; corner++) {
            Vec3 off = corner == 0 ? Vec3.ZERO
                    : new Vec3((corner & 1) == 0 ? -0.15 : 0.15, (corner & 2) == 0 ? -0.15 : 0.15,
                    (corner & 4) == 0 ? -0.15 : 0.15);
            clear = Math.min(clear, rayClear(eye.add(off), desired.add(off)));
        }
        // Kept a quarter block short of the wall and never nearer the eye than 0.3.
        double wanted = Math.max(0.3, clear - 0.25);
        if (arm < 0) arm = wanted;
        // Pulls in fast (60% of the gap a tick) when a wall closes in, and lets out slowly (15%)
        // when it opens, so it neither clips nor pumps. E.g. arm 6, wanted 2: next tick 3.6.
        arm += (wanted - arm) * (wanted < arm ? 0.6 : 0.15);
        arm = Math.min(arm, full);
        Vec3 at = eye.add(d.scale(arm));

        int steps = 0;
        // Steps in by a quarter block, at most forty times, while the eased position still sits
        // inside a block; 0.3 is the floor.
        while (steps++ < 40 && arm > 0.3 && blocked(at, 0.15)) {
            arm = Math.max(0.3, arm - 0.25);
            at = eye.add(d.scale(arm));
        }
        return at;
    }

    /** Whether a block stops the camera: solid, and not a barrier. */
    private boolean solid(BlockState state, BlockPos at) {
        return !state.isAir() && !state.is(Blocks.BARRIER) && !state.getCollisionShape(level, at).isEmpty();
    }

    /** Whether a box of this half-size around a point meets any block's shape. */
    private boolean blocked(Vec3 center, double half) {
        var box = new AABB(center.x - half, center.y - half, center.z - half,
                center.x + half, center.y + half, center.z + half);
        var p = new BlockPos.MutableBlockPos();
        // Every block cell the box touches is checked.
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++)
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++)
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    BlockState state = level.getBlockState(p.set(x, y, z));
                    if (!solid(state, p)) continue;
                    // Piece by piece, so shapes that are not full blocks leave their air.
                    for (AABB b : state.getShape(level, p).toAabbs())
                        if (b.move(x, y, z).intersects(box)) return true;
                }
        return false;
    }

    /**
     * How far a ray goes before its first solid block, or its full length when the
     * way is clear. Zero when it starts inside one.
     */
    private double rayClear(Vec3 from, Vec3 to) {
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 1e-9) return 0;
        int bx = Mth.floor(from.x), by = Mth.floor(from.y), bz = Mth.floor(from.z);
        int ex = Mth.floor(to.x), ey = Mth.floor(to.y), ez = Mth.floor(to.z);
        int sx = dx > 0 ? 1 : dx < 0 ? -1 : 0;
        int sy = dy > 0 ? 1 : dy < 0 ? -1 : 0;
        int sz = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? bx + 1 - from.x : from.x - bx) / Math.abs(dx);
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? by + 1 - from.y : from.y - by) / Math.abs(dy);
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? bz + 1 - from.z : from.z - bz) / Math.abs(dz);
        double tStepX = sx == 0 ? Double.MAX_VALUE : 1 / Math.abs(dx);
        // A ray's t values are fractions of the whole segment, since each step divides by the full
        // dx, dy or dz, so t past 1 means the next cell lies beyond the end point and the whole
        // length is clear.
        double tStepY = sy == 0 ? Double.MAX_VALUE : 1 / Math.abs(dy);
        double tStepZ = sz == 0 ? Double.MAX_VALUE : 1 / Math.abs(dz);
        var p = new BlockPos.MutableBlockPos();
        // A grid walk one cell at a time, capped at 400 cells; a ray longer than that is reported
        // clear past its last checked cell.
        for (int i = 0; i < 400; i++) {
            BlockState state = level.getBlockState(p.set(bx, by, bz));
            if (solid(state, p)) {
                double near = -1;
                // Piece by piece, as blocked does it.
                for (AABB piece : state.getShape(level, p).toAabbs()) {
                    AABB b = piece.move(bx, by, bz);
                    // Starting inside a piece of a solid block counts as no clear distance at all,
                    // which is what solve and open rely on to pull the camera in.
                    if (b.contains(from)) {
                        return 0;
                    }
                    // The nearest piece the segment clips decides the distance; a solid cell the
                    // ray crosses without touching any piece lets it go on.
                    var hit = b.clip(from, to);
                    if (hit.isPresent()) {
                        double t = from.distanceTo(hit.get());
                        if (near < 0 || t < near) near = t;
                    }
                }
                if (near >= 0) return near;
            }
            if (bx == ex && by == ey && bz == ez) break;
            if (tx <= ty && tx <= tz) {
                if (tx > 1) return len;
                bx += sx;
                tx += tStepX;
            } else if (ty <= tz) {
                if (ty > 1) return len;
                by += sy;
                ty += tStepY;
            } else {
                if (tz > 1) return len;
                bz += sz;
                tz += tStepZ;
            }
        }
        return len;
    }

    /** Which side of a wall the free camera last sidestepped to. */
    private int freeSide = 1;

    // The kinds of moment the orbit follows. When they overlap, the lower kind wins.
    static final int THROW = 0, LAUNCH = 1, COMBO = 2;

    /**
     * Keeps the free camera out of blocks: a move that ends inside one is turned
     * into the nearest move from the last clear place that stays clear.
     */
    private void keepOutOfBlocks(LocalPlayer me) {
        if (me == null) return;
        Vec3 at = new Vec3(me.getX(), me.getY(), me.getZ());
        double eye = me.getEyeHeight();
        // Acts only when the new spot is blocked and the last one was clear; from an already
        // blocked spot the move is left alone.
        if (lastFree != null && blocked(at.add(0, eye, 0), 0.2)
                && !blocked(lastFree.add(0, eye, 0), 0.2)) {
            double[] moveTo = aroundBlocks(lastFree.x, lastFree.y, lastFree.z, at.x, at.y, at.z, eye);
            Vec3 keep = new Vec3(moveTo[0], moveTo[1], moveTo[2]);
            Vec3 velocity = me.getDeltaMovement();
            me.setPos(keep.x, keep.y, keep.z);
            // Unless the velocity is kept whole, it stops on each axis that was changed.
            boolean atOnce = moveTo[3] > 0;
            // A whole-velocity move keeps all of it; otherwise each axis that was cut stops, so
            // the camera does not keep pressing into the wall.
            me.setDeltaMovement(atOnce || keep.x == at.x ? velocity.x : 0,
                    atOnce || keep.y == at.y ? velocity.y : 0,
                    atOnce || keep.z == at.z ? velocity.z : 0);
            lastFree = keep;
            return;
        }
        // A clear spot becomes the place to fall back to.
        lastFree = at;
    }

    /**
     * Where a blocked move from (sx, sy, sz) to (to_x, to_y, to_z) ends instead,
     * with a fourth value of 1 when the velocity is kept whole.
     */
    private double[] aroundBlocks(double sx, double sy, double sz, double to_x, double to_y, double to_z, double eye) {
        double dx = to_x - sx, dz = to_z - sz;
        double step = Math.sqrt(dx * dx + dz * dz);

        // First a step up onto what was walked into, when there is room above both
        // the new place and the old one.
        if (step > 0.01 && to_y >= sy - 0.01)
            for (double lift : new double[]{0.3, 0.6, 1.0, 1.25}) {
                // Each lift needs room at the new place and a clear climb straight up from the old
                // one.
                if (blocked(new Vec3(to_x, to_y + lift + eye, to_z), 0.2)) continue;
                if (rayClear(new Vec3(sx, sy + eye, sz),
                        new Vec3(sx, sy + lift + eye, sz)) < lift)
                    continue;
                return new double[]{to_x, to_y + lift, to_z, 1};
            }

        // Then part of the move: two axes kept, then one.
        double[][] tries = {
                {to_x, to_y, sz},
                {to_x, sy, to_z},
                {sx, to_y, to_z},
                {to_x, sy, sz},
                {sx, to_y, sz},
                {sx, sy, to_z}};
        for (double[] t : tries) {
            // Share of the horizontal move kept, or 1 for a purely vertical move.
            double progress = step < 0.01 ? 1 : Math.sqrt((t[0] - sx) * (t[0] - sx) + (t[2] - sz) * (t[2] - sz)) / step;
            // Parts that keep little of the horizontal move only count when they
            // change the height.
            if (progress <= 0.35 && t[1] == sy) continue;
            // In the last pass below, the small parts skipped here are allowed.
            if (blocked(new Vec3(t[0], t[1] + eye, t[2]), 0.2)) continue;
            return new double[]{t[0], t[1], t[2], 0};
        }

        // Then a sidestep along the wall, trying first the side that worked last.
        if (step > 0.01) {
            // A unit vector to the left of the move, and one along it.
            double nx = -dz / step, nz = dx / step;
            double fx = dx / step, fz = dz / step;
            int side = 0;
            // Probes 0.5 to 2 blocks out on each side, 0.6 ahead, trying last time's side first.
            for (double out = 0.5; out <= 2.01 && side == 0; out += 0.5)
                for (int s = 0; s < 2 && side == 0; s++) {
                    int want = s == 0 ? freeSide : -freeSide;
                    if (!blocked(new Vec3(sx + nx * want * out + fx * 0.6, to_y + eye, sz + nz * want * out + fz * 0.6), 0.2))
                        side = want;
                }
            // The actual sidestep is as long as the move, with 0.4 of the move forward or none.
            if (side != 0)
                for (double along : new double[]{0.4, 0})
                    if (!blocked(new Vec3(sx + nx * side * step + dx * along, to_y + eye,
                            sz + nz * side * step + dz * along), 0.2)) {
                        freeSide = side;
                        return new double[]{sx + nx * side * step + dx * along, to_y,
                                sz + nz * side * step + dz * along, 1};
                    }
        }

        // Last, any part of the move that is clear, or staying put.
        for (double[] t : tries)
            if (!blocked(new Vec3(t[0], t[1] + eye, t[2]), 0.2)) return new double[]{t[0], t[1], t[2], 0};
        // Nothing clear: the camera stays where it was.
        return new double[]{sx, sy, sz, 0};
    }

    /** A moment the orbit can follow: its start, landing and end frames, the track
     *  it follows (-1 for none), its kind, its horizontal heading, and who did it
     *  (0 you, 1 them). */
    record Action(int from, int landed, int to, int track, int kind, double dirX, double dirZ, int who) {}

    /** How many frames the camera stays on a thrown thing after it stops, or -1 when
     *  it is not followed. */
    static int shotHold(String type) {
        return switch (type) {
            case "minecraft:ender_pearl" -> 16;
            case "minecraft:arrow", "minecraft:spectral_arrow", "minecraft:trident" -> 12;
            case "minecraft:potion", "minecraft:splash_potion",
                    "minecraft:lingering_potion" -> 10;
            case "minecraft:wind_charge", "minecraft:breeze_wind_charge", "minecraft:snowball",
                    "minecraft:egg", "minecraft:fishing_bobber" -> 8;
            default -> -1;
        };
    }

    /** What a thrown thing is called in the camera caption. */
    static String shotName(String type) {
        return switch (type) {
            case "minecraft:ender_pearl" -> "the pearl";
            case "minecraft:arrow", "minecraft:spectral_arrow" -> "the arrow";
            case "minecraft:trident" -> "the trident";
            case "minecraft:wind_charge", "minecraft:breeze_wind_charge" -> "the wind charge";
            case "minecraft:potion", "minecraft:splash_potion",
                    "minecraft:lingering_potion" -> "the potion";
            case "minecraft:fishing_bobber" -> "the rod";
            default -> "the throw";
        };
    }

    /** What was being done, named for the screen. */
    String actionName(Action a) {
        return switch (a.kind()) {
            case THROW -> shotName(replay.tracks.get(a.track()).type);
            case LAUNCH -> "the launch";
            default -> "the combo";
        };
    }

    /** What to aim the orbit at this tick, or null when nothing is worth it. Of
     *  those running, the lowest kind wins, and of one kind the one that started
     *  last. */
    private Action actionNow() {
        Action pick = null;
        for (Action a : actions) {
            // Sorted by start; looked at two frames ahead.
            if (a.from() - 2 > at) break;
            // Actions that have ended are passed over.
            if (at > a.to()) continue;
            if (pick != null) {
                // A higher kind never replaces a lower one; of one kind the later start wins.
                if (a.kind() > pick.kind()) continue;
                if (a.kind() == pick.kind() && a.from() < pick.from()) continue;
            }
            pick = a;
        }
        return pick;
    }

    /** Where a shot is at a time, read off its own frames. */
    private Vec3 shotAt(Action a, double at) {
        Replay.Track t = replay.tracks.get(a.track());
        int i = (int) Math.floor(at) - t.start;
        if (i < 0) i = 0;
        if (i >= t.frames.size()) i = t.frames.size() - 1;
        // A track with no frames has no shot position.
        if (i < 0) return null;
        float[] fa = t.frames.get(i), fb = t.frames.get(Math.min(t.frames.size() - 1, i + 1));
        double f = Mth.clamp(at - Math.floor(at), 0, 1);
        return new Vec3(Mth.lerp(f, fa[0], fb[0]), Mth.lerp(f, fa[1], fb[1]), Mth.lerp(f, fa[2], fb[2])).add(shift);
    }

    /**
     * The moments the orbit can follow: throws, launches and combos, sorted by
     * start.
     */
    private List<Action> findActions() {
        List<Action> found = new ArrayList<>();
        int frames = frames();
        if (frames == 0) return found;
        for (int ti = 0; ti < replay.tracks.size(); ti++) {
            Replay.Track t = replay.tracks.get(ti);
            // Throws: followed kinds of track, thrown by one of the fighters.
            int hold = shotHold(t.type);
            // Only followed kinds, starting inside the recording, are kept.
            if (hold < 0 || t.frames.isEmpty() || t.start < 0 || t.start >= frames) continue;
            float[] first = t.frames.get(0);
            int who = thrower(t);
            if (who < 0) continue;
            // The last frame it moved, within the first 400; more than twenty still
            // frames after moving end the flight.
            int move = 0, idle = 0;
            // At most 400 frames are read.
            int span = Math.min(t.frames.size(), 400);
            float[] previous = first;
            for (int i = 1; i < span; i++) {
                float[] fa = t.frames.get(i);
                float mx = fa[0] - previous[0], my = fa[1] - previous[1], mz = fa[2] - previous[2];
                // Moving is more than 0.05 blocks a frame, 0.0025 squared.
                if (mx * mx + my * my + mz * mz > 0.0025f) {
                    move = i;
                    idle = 0;
                } else if (++idle > 20 && move > 0)
                    break;
                previous = fa;
            }
            // Its horizontal heading, none when it went almost nowhere.
            float[] lastMoved = t.frames.get(Math.min(Math.max(move, 1), t.frames.size() - 1));
            // The heading runs from the first frame to the last moving one, or frame 1 when it
            // never moved.
            double hx = lastMoved[0] - first[0], hz = lastMoved[2] - first[2];
            double howFar = Math.hypot(hx, hz);
            // Under half a block sideways there is no heading.
            if (howFar < 0.5) { hx = 0; hz = 0; }
            else { hx /= howFar; hz /= howFar; }
            int launched = t.start + move;
            // E.g. a pearl from frame 100 that last moves 30 frames on, with a hold of 16, lands
            // at 130 and is followed to 146; the follow lasts at least ten frames.
            found.add(new Action(t.start, launched, Math.min(Math.max(launched + hold, t.start + 10), frames - 1),
                    ti, THROW, hx, hz, who));
        }
        // Launches: a big rise or a fast horizontal move between frames, followed to
        // landing. Only yours in a session.
        int slots = world == null ? 9 : 0;
        // Slot 0 is you, 9 the opponent; a session checks only slot 0.
        for (int slot = 0; slot <= slots; slot += 9)
            for (int i = 1; i < frames; i++) {
                float[] fa = replay.frames.get(i - 1), fb = replay.frames.get(i);
                if ((((int) fa[slot + 8]) & Replay.PRESENT) == 0 || (((int) fb[slot + 8]) & Replay.PRESENT) == 0) continue;
                if (slot > 0 && (!themHere(fa) || !themHere(fb))) continue;
                // A rise of over 0.75 or over 0.95 sideways in one frame starts a launch; 0.95 a
                // frame is 19 blocks a second.
                double dy = fb[slot + 1] - fa[slot + 1];
                double across = Math.hypot(fb[slot] - fa[slot], fb[slot + 2] - fa[slot + 2]);
                // Moves above three blocks a frame are jumps in the recording, not launches.
                if ((dy <= 0.75 && across <= 0.95) || across > 3) continue;
                // Landing is the first later frame with flag bit 1 set, at most 100 frames on.
                int land = i + 1;
                while (land < frames - 1 && land < i + 100
                        && (((int) replay.frames.get(land)[slot + 8]) & Replay.GROUND) == 0)
                    land++;
                // A climb keeps no heading.
                boolean climb = dy > 0.75;
                double dx = fb[slot] - fa[slot], dz = fb[slot + 2] - fa[slot + 2];
                double span = Math.hypot(dx, dz);
                // Followed from two frames before the jump to ten after landing.
                found.add(new Action(i - 2, land, Math.min(land + 10, frames - 1), -1, LAUNCH,
                        climb || span < 1e-6 ? 0 : dx / span, climb || span < 1e-6 ? 0 : dz / span, slot == 0 ? 0 : 1));
                // The frames inside one launch cannot start another.
                i = land;
            }
        // Combos: three or more hits by one attacker, each within 30 frames of the
        // one before.
        if (world == null) {
            // A sorted copy, leaving the replay's own hit order alone.
            List<Replay.Hit> hits = new ArrayList<>(replay.hits);
            hits.sort(Comparator.comparingInt(Replay.Hit::frame));
            for (int i = 0; i < hits.size(); i++) {
                int j = i;
                while (j + 1 < hits.size() && hits.get(j + 1).attacker() == hits.get(i).attacker()
                        && hits.get(j + 1).frame() - hits.get(j).frame() <= 30) j++;
                // Three or more hits. E.g. yours at 10, 30, 55 and 100: one combo from 50 (the
                // third hit less 5), landed at 55, followed to 70; 100 starts a new chain.
                if (j - i >= 2)
                    found.add(new Action(Math.max(0, hits.get(i + 2).frame() - 5), hits.get(j).frame(),
                            Math.min(frames - 1, hits.get(j).frame() + 15), -1, COMBO, 0, 0, hits.get(i).attacker()));
                // The loop's increment then starts after the chain.
                i = j;
            }
        }
        // Sorted by start, as actionNow needs.
        found.sort(Comparator.comparingInt(Action::from));
        if (LOG) LoggerFactory.getLogger("zenlero").info("[replay] the camera follows {} actions: {}",
                found.size(), found.stream().limit(40).map(a -> (a.kind() == THROW
                        ? replay.tracks.get(a.track()).type.replace("minecraft:", "") : a.kind() == LAUNCH ? "launch" : "combo")
                        + "@" + a.from() + "-" + a.to()).toList());
        return found;
    }

    /** Who threw a track, 0 for you and 1 for the opponent, or -1 for neither: the
     *  fighter nearest its first position in the frames up to three before it,
     *  either within four blocks or farther with the throw heading away from them. */
    private int thrower(Replay.Track t) {
        float[] first = t.frames.get(0);
        float[] second = t.frames.size() > 1 ? t.frames.get(1) : first;
        double vx = second[0] - first[0], vy = second[1] - first[1], vz = second[2] - first[2];
        double speed = Math.sqrt(vx * vx + vy * vy + vz * vz);
        // How far off a thrower may stand grows with the throw's speed.
        double needed = 4 + Math.min(3 * speed, 9);
        // E.g. a throw moving 2 blocks a frame may be tied to a fighter 10 blocks off; never past
        // 13.
        double best = Double.MAX_VALUE;
        int owner = -1;
        // Looks back up to three frames and keeps the nearest fitting fighter.
        for (int back = 0; back <= 3 && t.start - back >= 0; back++) {
            float[] frame = replay.frames.get(t.start - back);
            for (int slot = 0; slot <= (world == null ? 9 : 0); slot += 9) {
            if ((((int) frame[slot + 8]) & Replay.PRESENT) == 0) continue;
            if (slot > 0 && !themHere(frame)) continue;
            double dx = first[0] - frame[slot];
            // The throw is measured from 1.5 blocks above the feet.
            double dy = first[1] - (frame[slot + 1] + 1.5);
            double dz = first[2] - frame[slot + 2];
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Within four blocks always counts; farther, the shot must move faster than 0.1 a
            // frame and within 60 degrees of straight away from the fighter.
            if (dist < 4 || (dist < needed && speed > 0.1
                    && dx * vx + dy * vy + dz * vz > 0.5 * dist * speed))
                if (dist < best) {
                    best = dist;
                    owner = slot == 0 ? 0 : 1;
                }
        }
        }
        return owner;
    }

    /** Where the camera starts: behind and above you. */
    public Vec3 startCamera() {
        return you.position().add(0, 2.5, -5);
    }
}
