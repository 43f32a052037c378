package zenlero.arena;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

import zenlero.ghost.GhostSettings;
import zenlero.replay.Replay;
import zenlero.replay.ReplayPlayer;

/** The ghost arena: a client-side practice level where a ghost that wears your skin fights you. */
public final class Arena {
    public static final GhostSettings SETTINGS = new GhostSettings();

    private Arena() {}

    public static boolean active() { return false; }
    public static boolean frozen() { return false; }
    public static boolean replaying() { return false; }
    public static boolean sparring() { return false; }
    public static boolean onTerrain() { return false; }
    public static String savedName() { return null; }
    public static boolean ghostCheats() { return false; }
    public static boolean shields() { return false; }
    public static boolean potionsAllowed() { return false; }
    public static boolean windChargesAllowed() { return false; }

    public static LocalPlayer player() { return null; }
    public static ArenaGhost ghost() { return null; }
    public static Drill drill() { return null; }
    public static ClientLevel level() { return null; }
    public static ReplayPlayer replay() { return null; }

    public static boolean onFloor(double x, double z, double margin) { return true; }
    public static Vec3 keepOnFloor(Vec3 from, double x, double y, double z) { return new Vec3(x, y, z); }
    public static Vec3 hiddenSpot() { return Vec3.ZERO; }
    public static BlockPos ghostSpotFor(ClientLevel level, LocalPlayer you) { return null; }
    public static boolean isArenaEntity(Entity e) { return false; }
    public static boolean isArenaLevel(ClientLevel level) { return false; }
    public static boolean replayHides(Entity e) { return false; }

    public static void bodyFalls(ArenaGhost bot) {}
    public static void respawnGhost() {}
    public static void savedChanged(String file) {}
    public static void loadChunkInto(ClientLevel level, LevelChunk chunk) {}
    public static void drawOverlays() {}
    public static String startReplay(Replay replay) { return null; }
    public static boolean beforeIncoming(Packet<?> packet) { return false; }
    public static void afterIncoming() {}
}
