package zenlero.ghost;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;

/**
 * The hit log: a CSV in the server directory ({@code zenlero/ghost_hits.csv}), one row per hit,
 * written as it happens.
 */
final class GhostLog {

    /**
     * Column order must match the format string in hit. Both header and rows end in a newline, so
     * appends line up.
     */
    static final String HEADER = "time_ms,ghost,ping_ms,reach_setting,difficulty,seen_reach,true_reach,"
            + "target_speed,charge,crit,sprint_hit\n";

    /**
     * One hit, as the CSV records it: when, the setup, and the moment's numbers.
     */
    static synchronized void hit(GhostPlayer ghost, ServerPlayer target, double seenReach, double trueReach,
                                 double targetSpeed, float charge, boolean crit, boolean sprintHit) {
        // Resolved on every call from the ghost's own server, so rows land in that server's
        // directory.
        Path file = ghost.level().getServer().getServerDirectory().resolve("zenlero").resolve("ghost_hits.csv");

        // Locale.ROOT keeps the decimal separator a . wherever the game runs
        String row = String.format(Locale.ROOT, "%d,%s,%d,%.2f,%s,%.4f,%.4f,%.3f,%.3f,%b,%b\n",
                System.currentTimeMillis(), ghost.getPlainTextName(), ghost.settings.pingMs, ghost.settings.reach,
                ghost.settings.difficulty.id(), seenReach, trueReach, targetSpeed, charge, crit, sprintHit);

        // a row that can't be written is skipped
        try {
            Files.createDirectories(file.getParent());
            // The header goes in only when the file is new; synchronized keeps two threads here
            // from both writing it.
            if (!Files.exists(file)) {
                Files.writeString(file, HEADER, StandardCharsets.UTF_8);
            }
            Files.writeString(file, row, StandardCharsets.UTF_8, StandardOpenOption.APPEND);
        } catch (IOException ignored) {
        }
    }
}
