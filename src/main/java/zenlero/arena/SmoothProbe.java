/*
 * When the smoothLog flag is set, each rendered frame appends CSV rows to logs/zenlero-smooth.csv
 * in the game directory. Inside an active arena it writes one row per visible ghost. Otherwise it
 * writes one row per other player within 24 blocks, including that player's interpolation target.
 * Both paths lazily open and share one writer, flush it every frame and swallow any exception so
 * logging never interrupts rendering.
 */
package zenlero.arena;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Locale;

import zenlero.Dev;
import zenlero.compat.Mc;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.phys.Vec3;

/**
 * Diagnostic, gated behind the zenlero.smoothLog flag: per-frame CSV dump of each
 * visible ghost's partial-tick render position next to its current position and
 * view rotation, so render-level discontinuities can be spotted.
 */
public final class SmoothProbe {
    private SmoothProbe() {}

    /**
     * Read once at class load, so changing the flag takes effect only after a restart.
     */
    static final boolean ON = Dev.flag("zenlero.smoothLog");

    /**
     * Stays open across frames, shared by frame and others.
     */
    private static PrintWriter out;

    public static void frame(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (!ON) return;
        // Outside an active arena, or with no arena level, logging switches to the nearby-player
        // format.
        if (!Arena.active() || Arena.level() == null) {
            others(deltaTracker);
            return;
        }
        try {
            if (out == null) {
                out = new PrintWriter(new FileWriter(Minecraft.getInstance().gameDirectory.toPath()
                        .resolve("logs/zenlero-smooth.csv").toFile()));
            }
            float partial = deltaTracker.getGameTimeDeltaPartialTick(false);
            // One timestamp per frame, so all rows from the same frame share it.
            long ns = System.nanoTime();
            for (Entity entity : Arena.level().entitiesForRendering()) {
                if (!(entity instanceof ArenaGhost ghost) || ghost.isInvisible()) continue;
                // Render position as interpolated between the previous and current tick: partial
                // 0.25, xOld 10, x 11 gives 10.25.
                double lx = Mth.lerp(partial, entity.xOld, entity.getX());
                double ly = Mth.lerp(partial, entity.yOld, entity.getY());
                double lz = Mth.lerp(partial, entity.zOld, entity.getZ());
                // Columns: nanos, name, tick, partial, interpolated x/y/z, current x and z, view
                // yaw and pitch.
                out.printf(Locale.ROOT,
                        "%d,%s,%d,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.3f,%.3f%n",
                        ns, ghost.getName().getString(), entity.tickCount, partial,
                        lx, ly, lz, entity.getX(), entity.getZ(),
                        ghost.getViewYRot(partial), ghost.getViewXRot(partial));
            }
            // Flushing each frame makes the file readable while the game runs.
            out.flush();
        } catch (Exception ignored) {
        }
    }

    /**
     * Outside the arena: for every other player within 24 blocks, the partial-tick
     * render position against the interpolation target.
     */
    private static void others(DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        try {
            if (out == null) {
                out = new PrintWriter(new FileWriter(mc.gameDirectory.toPath()
                        .resolve("logs/zenlero-smooth.csv").toFile()));
            }
            float partial = deltaTracker.getGameTimeDeltaPartialTick(false);
            long ns = System.nanoTime();
            for (AbstractClientPlayer player : mc.level.players()) {
                // Compares squared distance against 24*24 = 576, so no square root is needed.
                if (player == mc.player || player.distanceToSqr(mc.player) > 24 * 24) continue;
                double lx = Mth.lerp(partial, player.xOld, player.getX());
                double ly = Mth.lerp(partial, player.yOld, player.getY());
                double lz = Mth.lerp(partial, player.zOld, player.getZ());
                InterpolationHandler interp = player.getInterpolation();
                // With no active interpolation the target is the current position, so those
                // columns repeat getX/getY/getZ.
                Vec3 target = interp != null && interp.hasActiveInterpolation()
                        ? Mc.interpolationTarget(interp) : player.position();
                // Rows here have 13 columns against 11 in arena rows; the last column is 1 unless
                // Y is exactly 0.
                out.printf(Locale.ROOT,
                        "%d,%s,%d,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%d%n",
                        ns, player.getName().getString(), player.tickCount, partial,
                        lx, ly, lz, player.getX(), player.getZ(),
                        target.x, target.y, target.z, player.getY() == 0 ? 0 : 1);
            }
            out.flush();
        } catch (Exception ignored) {
        }
    }
}
