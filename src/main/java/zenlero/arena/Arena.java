package zenlero.arena;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import zenlero.Config;
import zenlero.Fight;
import zenlero.History;
import zenlero.ZenleRoClient;
import zenlero.compat.Mc;
import zenlero.compat.Sodium;
import zenlero.ghost.GhostSettings;
import zenlero.mixin.GameModeAccess;
import zenlero.mixin.MinecraftLevelAccess;
import zenlero.replay.Replay;
import zenlero.replay.ReplayPlayer;
import zenlero.replay.Terrain;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundLevelChunkPacketData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The ghost arena: a client-side practice level where a ghost that wears your skin fights you.
 * Entering swaps the client over to the arena's own level and player; leaving swaps the world back.
 */
public final class Arena {
    /** The arena ghost's settings, kept in the config; each ghost gets a copy. */
    public static final GhostSettings SETTINGS = Config.INSTANCE.ghost;

    /** Where you stand on the Roman places. */
    static final int FLOOR_Y = 65;
    /** Ticks both stand still before a round. */
    static final int FREEZE_TICKS = 40;
    /** Blocks between you and the ghost at the start, and when a drill starts close. */
    static final double START_GAP = 10, CLOSE_GAP = 3.5;
    /** Falling this far under your start loses the round. */
    static final double VOID = 24;

    /** The places to fight on. */
    public static final List<String> PLACES = List.of("colosseum", "circus", "terrain", "saved");
    /** The place picked, the saved arena file for "saved", and the place the level was built as. */
    private static String place = "colosseum";
    private static String savedFile;
    private static String built;

    private static ClientLevel level;
    private static LocalPlayer player;
    private static ArenaGhost ghost;
    private static ClientLevel realLevel;
    private static LocalPlayer realPlayer;
    private static Drill drill;
    private static ArenaFile saved;
    private static ReplayPlayer replay;
    private static final RoundStats STATS = new RoundStats();
    private static int freeze;
    private static Vec3 youStart = new Vec3(0, FLOOR_Y, -START_GAP / 2);
    private static Vec3 ghostStart = new Vec3(0, FLOOR_Y, START_GAP / 2);
    private static float youYaw;
    /** The hotbar slot the server knew before the arena, given back on leaving. */
    private static int carried;

    private Arena() {}

    // ---- what the rest of the mod asks ----

    public static boolean active() { return level != null; }
    /** The round hasn't started: nobody moves or uses items. */
    public static boolean frozen() { return active() && freeze > 0; }
    public static boolean replaying() { return replay != null; }
    public static boolean sparring() { return active() && ghost instanceof SparFoe; }
    /** Fighting on the world's blocks, saved or real, rather than a built place. */
    public static boolean onTerrain() { return active() && (built.equals("terrain") || built.equals("saved")); }
    public static String savedName() { return active() && saved != null ? saved.name : null; }
    public static boolean ghostCheats() { return ghost != null && ghost.settings.cheat; }
    public static boolean shields() { return SETTINGS.shield && (drill == null || drill.shields()); }
    public static boolean potionsAllowed() { return drill != null && drill.potions(); }
    public static boolean windChargesAllowed() { return drill != null && drill.windCharges(); }
    public static boolean forgivesMisses() { return drill != null && active() && drill.forgivesMisses(); }

    public static LocalPlayer player() { return player; }
    public static ArenaGhost ghost() { return ghost; }
    public static Drill drill() { return drill; }
    public static ClientLevel level() { return level; }
    public static ReplayPlayer replay() { return replay; }

    public static boolean isArenaLevel(ClientLevel l) { return l != null && l == level; }
    public static boolean isArenaEntity(Entity e) { return e != null && active() && e.level() == level; }
    /** During a replay your own arena body stays out of the picture. */
    public static boolean replayHides(Entity e) { return replaying() && e == player; }

    /** The place the next entry builds. */
    public static String place() { return place; }

    /** Picks the place to fight on; in the arena it is built at once, if it can be. */
    public static void place(String next) {
        if (next.equals(place)) return;
        place = next;
        if (next.equals("saved") && savedFile == null) {
            say("§bZenleRo§r: Pick a saved arena first: /zenlero arenas.");
        } else if (active() && replay == null) {
            leave();
            say("§bZenleRo§r: " + enter(null));
        }
    }

    // ---- the floor ----

    /** Whether a point is on the floor, at least margin in from its edge. */
    public static boolean onFloor(double x, double z, double margin) {
        return switch (built == null ? place : built) {
            case "colosseum" -> RomePlan.inside(RomePlan.COLOSSEUM, x, z, margin);
            case "circus" -> RomePlan.inside(RomePlan.CIRCUS, x, z, margin);
            default -> saved == null || saved.inside(x, z);
        };
    }

    /** The point, pulled back toward from until it is on the floor. */
    public static Vec3 keepOnFloor(Vec3 from, double x, double y, double z) {
        double lo = 0, hi = 1;
        if (onFloor(x, z, 0.4)) return new Vec3(x, y, z);
        // Halving the step between from (on the floor) and the point finds the edge.
        for (int i = 0; i < 16; i++) {
            double t = (lo + hi) / 2;
            if (onFloor(from.x + (x - from.x) * t, from.z + (z - from.z) * t, 0.4)) lo = t;
            else hi = t;
        }
        return new Vec3(from.x + (x - from.x) * lo, y, from.z + (z - from.z) * lo);
    }

    /** Somewhere out of the fight, for a body that waits. */
    public static Vec3 hiddenSpot() {
        return new Vec3(0, FLOOR_Y + 200, 0);
    }

    /**
     * The farthest spot in front of you, up to 12 blocks, with ground under it and room to
     * stand; null when there is none within 3 blocks.
     */
    public static BlockPos ghostSpotFor(ClientLevel l, LocalPlayer you) {
        double rad = Math.toRadians(you.getYRot());
        for (int d = 12; d >= 3; d--) {
            int x = (int) Math.floor(you.getX() - Math.sin(rad) * d), z = (int) Math.floor(you.getZ() + Math.cos(rad) * d);
            for (int y = (int) Math.floor(you.getY()) + 3; y >= (int) Math.floor(you.getY()) - 3; y--) {
                BlockPos feet = new BlockPos(x, y, z);
                if (!l.getBlockState(feet.below()).isAir() && l.getBlockState(feet).isAir()
                        && l.getBlockState(feet.above()).isAir()) return feet;
            }
        }
        return null;
    }

    // ---- entering and leaving ----

    /** /zenlero arena: enters on the chosen place, or starts the drill named by word. */
    public static String enter(String word) {
        Minecraft mc = Minecraft.getInstance();
        Drill next = word == null || word.isEmpty() ? null : Drill.of(word);
        if (word != null && !word.isEmpty() && next == null) {
            return "No drill \"" + word + "\". Drills: " + String.join(", ", Drill.WORDS) + ".";
        }
        if (!active() || !built.equals(placeFor(next))) {
            if (mc.level == null || mc.player == null) return "Join a world first.";
            if (active()) leave();
            String failed = build(mc, placeFor(next));
            if (failed != null) return failed;
        }
        startDrill(next);
        return next == null ? "You're in the ghost arena" + (savedName() != null ? " (" + savedName() + ")" : "")
                + ". Arena menu: K. Leave: /zenlero arena leave." : null;
    }

    /** Starts a drill, entering the arena first; null goes back to a plain fight. */
    public static void startDrill(Drill next) {
        Minecraft mc = Minecraft.getInstance();
        if (active() && !built.equals(placeFor(next))) leave();
        if (!active() && (mc.level == null || mc.player == null || build(mc, placeFor(next)) != null)) return;
        if (drill != null) drill.stop();
        drill = next;
        TimeBar.show(null);
        ZenleRoClient.FIGHT.inDrill = next == null ? "" : next.id();
        newRound();
        if (drill != null) {
            Warmup.start();
            drill.start(player, ghost);
        }
    }

    /** The potion chase laps the circus; every other fight is on the place picked. */
    static String placeFor(Drill drill) {
        return drill instanceof PotChaseDrill ? "circus" : place;
    }

    /** Builds the arena level on the place and moves you into it; the reason it can't, else null. */
    private static String build(Minecraft mc, String where) {
        ArenaFile on = null;
        if (where.equals("saved")) {
            on = savedFile == null ? null : ArenaFile.load(ArenaFile.folder().resolve(savedFile));
            if (on == null) return "Pick a saved arena first: /zenlero arenas.";
        }
        realLevel = mc.level;
        realPlayer = mc.player;
        carried = ((GameModeAccess) mc.gameMode).zenlero$carriedIndex();
        saved = on;
        level = new ClientLevel();
        built = where;
        switch (where) {
            case "saved" -> copy(saved);
            case "terrain" -> copyRealChunks();
            default -> {
                Rome.build(level, where.equals("circus") ? RomePlan.CIRCUS : RomePlan.COLOSSEUM, FLOOR_Y);
                // The circus's middle is its spina: there you start on the track, between it and the wall.
                double x = where.equals("circus") ? (RomePlan.SPINA + RomePlan.TO) / 2 : 0.5;
                youStart = new Vec3(x, FLOOR_Y, 0.5 - START_GAP / 2);
                ghostStart = new Vec3(x, FLOOR_Y, 0.5 + START_GAP / 2);
                youYaw = 0;
            }
        }
        player = Mc.createPlayer(mc, level, realPlayer);
        ghost = new ArenaGhost(level, SETTINGS.copy());
        level.addEntity(player);
        level.addEntity(ghost);
        mc.player = player;
        mc.level = level;
        ((MinecraftLevelAccess) mc).zenlero$updateLevelInEngines(level);
        ZenleRoClient.FIGHT.inArena = true;
        return null;
    }

    /** /zenlero arena leave: back to the world. */
    public static String leave() {
        if (!active()) return "You're not in the arena.";
        Minecraft mc = Minecraft.getInstance();
        boolean spar = sparring();
        if (replay != null) replay.remove(level);
        replay = null;
        built = null;
        if (drill != null) drill.stop();
        drill = null;
        TimeBar.show(null);
        ArenaWind.clear();
        ArenaPotions.clear();
        ArenaXp.clear();
        ArenaCombat.clear();
        mc.level = realLevel;
        mc.player = realPlayer;
        if (realLevel != null) ((MinecraftLevelAccess) mc).zenlero$updateLevelInEngines(realLevel);
        if (mc.gameMode != null) ((GameModeAccess) mc.gameMode).zenlero$setCarriedIndex(carried);
        level = null;
        player = null;
        ghost = null;
        saved = null;
        realLevel = null;
        realPlayer = null;
        freeze = 0;
        if (spar) Spar.leave();
        return "Back in the world.";
    }

    /** Enters the arena on a built place against a friend, who takes the ghost's place; the guest starts on its side. */
    static String enterSpar(String where, UUID uuid, String name, boolean host) {
        Minecraft mc = Minecraft.getInstance();
        if (active()) leave();
        if (mc.level == null || mc.player == null) return "Join a world first.";
        String failed = build(mc, where);
        if (failed != null) return failed;
        level.removeEntity(ghost.getId(), Entity.RemovalReason.DISCARDED);
        ghost = new SparFoe(level, uuid, name);
        level.addEntity(ghost);
        if (!host) {
            Vec3 start = youStart;
            youStart = ghostStart;
            ghostStart = start;
        }
        newRound();
        return null;
    }

    // ---- the places ----

    /** Blocks gathered by chunk, then put into the level. */
    static final class Placer {
        private final ClientLevel level;
        private final Map<Long, LevelChunk> chunks = new HashMap<>();

        Placer(ClientLevel level) {
            this.level = level;
        }

        void set(int x, int y, int z, BlockState state) {
            chunks.computeIfAbsent(ChunkPos.pack(x >> 4, z >> 4), k -> new LevelChunk(level, new ChunkPos(x >> 4, z >> 4)))
                    .setBlockState(new BlockPos(x, y, z), state, 0);
        }

        void load() {
            chunks.values().forEach(chunk -> loadChunkInto(level, chunk));
        }
    }

    private static void copy(ArenaFile from) {
        lay(from.terrain, from.youX, from.youZ);
        youStart = new Vec3(from.youX, from.youY, from.youZ);
        ghostStart = new Vec3(from.ghostX, from.ghostY, from.ghostZ);
        youYaw = from.youYaw;
    }

    /** Puts saved blocks into the arena level where they were, with the view centred on x, z. */
    private static void lay(Terrain terrain, double x, double z) {
        level.getChunkSource().updateViewCenter((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
        Placer out = new Placer(level);
        terrain.forEachBlock(terrain.states(), out::set);
        out.load();
    }

    /** The chunks the client holds around you, copied: you fight where you stand. */
    private static void copyRealChunks() {
        int cx = (int) Math.floor(realPlayer.getX()) >> 4, cz = (int) Math.floor(realPlayer.getZ()) >> 4;
        level.getChunkSource().updateViewCenter(cx, cz);
        for (int x = cx - 5; x <= cx + 5; x++) {
            for (int z = cz - 5; z <= cz + 5; z++) {
                LevelChunk chunk = realLevel.getChunkSource().getChunk(x, z, false);
                if (chunk != null) loadChunkInto(level, chunk);
            }
        }
        youStart = realPlayer.position();
        youYaw = realPlayer.getYRot();
        BlockPos spot = ghostSpotFor(realLevel, realPlayer);
        double rad = Math.toRadians(youYaw);
        ghostStart = spot != null ? new Vec3(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5)
                : youStart.add(-Math.sin(rad) * START_GAP, 0, Math.cos(rad) * START_GAP);
    }

    /** Puts a chunk into a level and tells the renderers it is lit. */
    public static void loadChunkInto(ClientLevel into, LevelChunk chunk) {
        ChunkPos pos = chunk.getPos();
        Mc.loadChunk(into, pos.x(), pos.z(), new ClientboundLevelChunkPacketData(chunk));
        Sodium.chunkLit(into, pos.x(), pos.z());
    }

    // ---- rounds ----

    /** Both back to their starts, healed and in their kits; the round starts after a freeze. */
    private static void newRound() {
        boolean close = drill != null && drill.startsClose();
        Vec3 dir = ghostStart.subtract(youStart);
        Vec3 ghostAt = close && dir.lengthSqr() > 1e-6 ? youStart.add(dir.normalize().scale(CLOSE_GAP)) : ghostStart;
        float ghostYaw = (float) Math.toDegrees(Math.atan2(youStart.z - ghostAt.z, youStart.x - ghostAt.x)) - 90f;
        float yourYaw = (float) Math.toDegrees(Math.atan2(ghostAt.z - youStart.z, ghostAt.x - youStart.x)) - 90f;
        reset(player, youStart, dir.lengthSqr() > 1e-6 ? yourYaw : youYaw);
        reset(ghost, ghostAt, ghostYaw);
        ghost.setInvisible(false);
        ghost.forget();
        ArenaCombat.clear();
        ArenaWind.clear();
        equip();
        STATS.reset();
        freeze = FREEZE_TICKS;
    }

    private static void reset(LivingEntity who, Vec3 at, float yaw) {
        who.snapTo(at.x, at.y, at.z, yaw, 0);
        who.setYHeadRot(yaw);
        who.yBodyRot = yaw;
        who.setDeltaMovement(Vec3.ZERO);
        who.resetFallDistance();
        who.setHealth(who.getMaxHealth());
        who.removeAllEffects();
        who.hurtTime = 0;
        who.stopUsingItem();
    }

    /** Puts the kits on, or the drill's own. */
    private static void equip() {
        Kit.Loadout yours = sparring() ? Spar.kit() : drill != null && drill.kitYou() != null ? drill.kitYou() : Kit.yours();
        Kit.Loadout its = sparring() ? Spar.kit() : drill != null && drill.kitGhost() != null ? drill.kitGhost() : Kit.ghosts();
        Kit.equip(player, yours);
        Kit.equip(ghost, its);
        if (drill != null) {
            drill.afterEquip(player, yours, true);
            drill.afterEquip(ghost, its, false);
        }
    }

    /** The ghost gets its kit and its start again, as after a kit change. */
    public static void respawnGhost() {
        if (!active() || ghost == null) return;
        Kit.Loadout its = drill != null && drill.kitGhost() != null ? drill.kitGhost() : Kit.ghosts();
        Kit.equip(ghost, its);
        if (drill != null) drill.afterEquip(ghost, its, false);
        reset(ghost, ghostStart, ghost.getYRot());
    }

    /** Each client tick, after the game's own. */
    public static void tick(Minecraft mc) {
        if (!active()) return;
        if (mc.level != level || mc.player != player) {
            // The game left the arena level itself (a disconnect): nothing to swap back.
            realLevel = mc.level;
            realPlayer = mc.player;
            leave();
            return;
        }
        if (replay != null) {
            replay.tick(mc, player);
            return;
        }
        ServerFall.tick();
        ServerVelocity.tick();
        ArenaWind.tick();
        ArenaPotions.tick();
        ArenaXp.tick();
        ArenaSpear.tickCharge(player);
        if (freeze > 0) {
            // Held in place until the round starts.
            player.setPos(player.xo, player.getY(), player.zo);
            player.setDeltaMovement(0, Math.min(0, player.getDeltaMovement().y), 0);
            if (--freeze == 0 && drill == null) say("§bZenleRo§7: fight!");
        } else if (drill != null && drill.locksYou()) {
            player.setPos(player.xo, player.getY(), player.zo);
        }
        if (drill != null) {
            // Nobody dies in a drill: a fighter at zero health is back at full.
            for (LivingEntity fighter : new LivingEntity[] {player, ghost}) {
                if (fighter.isDeadOrDying()) fighter.setHealth(fighter.getMaxHealth());
            }
            if (drill.tick(player, ghost, freeze > 0)) {
                Warmup.roundOver();
                newRound();
                drill.start(player, ghost);
            }
            return;
        }
        boolean fell = player.getY() < youStart.y - VOID, ghostFell = ghost.getY() < ghostStart.y - VOID;
        if (player.isDeadOrDying() || fell) endRound(false);
        else if (!sparring() && (ghost.isDeadOrDying() || ghostFell)) endRound(true);
    }

    /** An attack click (from the fight tracker). */
    public static void click() {
        if (drill != null && active() && replay == null) drill.onClick();
    }

    /** You took damage in the arena (from the fight tracker): the round's tally and the drill hear of it. */
    public static void hurt(DamageSource cause, float amount) {
        if (!active() || replay != null || cause == null) return;
        Entity by = cause.getEntity();
        STATS.hit(player, by, amount, by instanceof ArenaGhost, null);
        if (by instanceof LivingEntity attacker) {
            ArenaXp.onHit(player, attacker, amount);
            smashes(attacker, player, amount);
        }
        if (drill != null) drill.onHurt(cause, amount);
    }

    /** A mace hit after a fall of more than 1.5 blocks is a smash. */
    private static void smashes(LivingEntity hitter, LivingEntity target, float amount) {
        if (hitter.getMainHandItem().is(Items.MACE) && hitter.fallDistance > ArenaMace.SMASH_FALL) {
            ArenaMace.smashed(hitter, target, amount, hitter.fallDistance);
        }
    }

    /** One of your hits on an arena fighter, as the attack left it. */
    static void yourHit(LivingEntity target, float dealt, boolean landed, Fight.Swing swing) {
        if (drill != null && drill.onEntityHit(target)) drill.onHit(swing, landed);
        if (drill != null && swing != null && swing.blocked() && target.getLastDamageSource() != null) {
            drill.onBlocked(player, target, target.getLastDamageSource(), swing.shieldBreak());
        }
        if (!landed) return;
        if (target instanceof SparFoe) Spar.hit(dealt, swing);
        STATS.hit(target, player, dealt, true, swing);
        ArenaXp.onHit(target, player, dealt);
        smashes(player, target, dealt);
    }

    /** A spear jab of yours: it stabs the arena fighters on its line and lunges; the drill hears
     *  what it went through, and whether the ghost was inside its least reach. */
    public static void jab(Player you) {
        if (!active() || you != player || replay != null) return;
        Collection<EntityHitResult> bots = ArenaSpear.line(you);
        float before = ghost.getHealth();
        boolean landed = ArenaSpear.jab(you, bots);
        if (drill != null) drill.onJab(bots, landed, ArenaSpear.tooClose(you, ghost, bots));
        for (EntityHitResult hit : bots) {
            if (hit.getEntity() == ghost) yourHit(ghost, Math.max(0, before - ghost.getHealth()), landed, ZenleRoClient.FIGHT.lastSwing);
        }
    }

    /** The fight tracker judged your answer to a hit you took. */
    public static void cancel(Fight.Cancel cancel) {
        if (drill != null && active()) drill.onCancel(cancel);
    }

    /** A round without a drill is over: its summary, its line in the history, and the next. */
    static void endRound(boolean won) {
        if (sparring()) {
            // Against a friend: named, unrated, and the spar keeps the score.
            for (String line : STATS.summary(won, Spar.name())) say("§7" + line);
            History.sparRound(STATS, won, Spar.name(), Kit.labels(Spar.kit(), Spar.kit()), Spar.ping());
            if (Spar.roundOver(won, STATS)) newRound();
            return;
        }
        List<String> lines = STATS.summary(won);
        for (String line : lines) say("§7" + line);
        double[] rating = null;
        if (SETTINGS.rated) {
            // The ghost plays at your rating, so a win or a loss is worth half the step.
            double delta = won ? 16 : -16;
            SETTINGS.rating = Math.max(0, SETTINGS.rating + delta);
            ghost.settings.rating = SETTINGS.rating;
            rating = new double[] {SETTINGS.rating, delta};
            Config.save();
        }
        History.arenaRound(STATS, won, SETTINGS.label(), Kit.labels(Kit.yours(), Kit.ghosts()),
                Config.INSTANCE.yourPing, rating);
        if (won) {
            ArenaXp.onKill(ghost, ghost.position());
            bodyFalls(ghost);
        }
        newRound();
    }

    /** A beaten body falls over. */
    public static void bodyFalls(ArenaGhost bot) {
        bot.setHealth(0);
        bot.handleEntityEvent((byte) 3);
    }

    // ---- commands ----

    /** /zenlero arena [leave | mark | save NAME | DRILL]. */
    public static void command(String[] args) {
        String rest = String.join(" ", args);
        String answer = switch (args.length == 0 ? "" : args[0]) {
            case "" -> enter(null);
            case "leave" -> leave();
            case "mark" -> ArenaFile.markHere();
            case "save" -> ArenaFile.saveHere(rest.substring(4).trim());
            default -> enter(rest);
        };
        if (answer != null) say("§bZenleRo§r: " + answer);
    }

    /** /zenlero arenas: the saved arenas as buttons; /zenlero arenas FILE fights on one. */
    public static void arenas(String[] args) {
        if (args.length > 0) {
            say("§bZenleRo§r: " + fightOn(String.join(" ", args)));
            return;
        }
        List<ArenaFile> all = ArenaFile.list();
        if (all.isEmpty()) {
            say("§bZenleRo§r: no saved arenas yet. Build one, then /zenlero arena save <name>.");
            return;
        }
        say("§bZenleRo§r: saved arenas, click one to fight on it:");
        Minecraft mc = Minecraft.getInstance();
        for (ArenaFile arena : all) {
            String blurb = (arena.author == null ? "" : "by " + arena.author + ", ") + arena.terrain.ncx * 16 + " x "
                    + arena.terrain.ncz * 16 + " blocks";
            if (mc.player != null) mc.player.displayClientMessage(Mc.chatButton(arena.name,
                    "/zenlero arenas " + arena.file.getFileName(), blurb, 0x55FFFF), false);
        }
    }

    // ---- saved arenas ----

    /** /zenlero arenas FILE: fight on that saved arena. */
    public static String fightOn(String file) {
        Path at = ArenaFile.folder().resolve(file);
        ArenaFile arena = ArenaFile.load(at);
        if (arena == null) return "No saved arena \"" + file + "\" that reads back. /zenlero arenas lists them.";
        if (active()) leave();
        place = "saved";
        savedFile = at.getFileName().toString();
        return enter(null);
    }

    /** The file of the saved arena picked, or null. */
    public static String savedFile() { return savedFile; }

    /** A saved arena file was written; the one in use reloads on the next entry. */
    public static void savedChanged(String file) {
        if (file.equals(savedFile) && !active()) saved = null;
    }

    // ---- replays ----

    /** Plays a replay in the arena level; the reason it can't, else null. */
    public static String startReplay(Replay r) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return "Join a world first.";
        if (!active()) {
            String failed = build(mc, place);
            if (failed != null) return failed;
        }
        if (replay != null) replay.remove(level);
        if (drill != null) drill.stop();
        drill = null;
        ghost.setInvisible(true);
        ghost.setPos(hiddenSpot());
        // A fight recorded on the world's blocks is watched on them, where it was.
        if (r.terrain != null) lay(r.terrain, r.ox, r.oz);
        replay = new ReplayPlayer(r, level, new Vec3(r.ox, r.oy, r.oz), 0, 0);
        return null;
    }

    // ---- frames and packets ----

    /** Each level frame: the drill's world overlay. */
    public static void drawOverlays() {
        if (drill != null && active() && replay == null) ZenleRoClient.safe("drill overlay", drill::overlay);
    }

    /**
     * A packet from the server while you're in the arena is about the world you left: it is
     * handled there, with the world's level and player put back for it. True keeps it from the
     * handler; none is kept.
     */
    public static boolean beforeIncoming(Packet<?> packet) {
        Minecraft mc = Minecraft.getInstance();
        mc.level = realLevel;
        mc.player = realPlayer;
        return false;
    }

    /** The packet is handled: back to the arena. */
    public static void afterIncoming() {
        Minecraft mc = Minecraft.getInstance();
        if (!active()) return;
        realLevel = mc.level;
        realPlayer = mc.player;
        mc.level = level;
        mc.player = player;
    }

    /** A line in your chat. */
    static void say(String text) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) mc.player.displayClientMessage(Component.literal(text), false);
    }

}
