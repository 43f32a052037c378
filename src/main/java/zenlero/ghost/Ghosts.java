/*
 * Keeps per-player ghost settings and at most one live ghost per player in static maps keyed by
 * UUID, and wires the /ghost command tree onto them. Settings load lazily from a JSON file under
 * the server directory on the first settings lookup, and every command edit writes the whole map
 * back. Command edits go through change(), which saves and then respawns any live ghost so it
 * picks up the edit. tick() runs each server tick: it drops ghosts whose player is gone and
 * advances a calibration run through fixed ping or reach steps once the current ghost has landed
 * enough hits.
 */
package zenlero.ghost;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionProviderCheck;

/** Owns one settings blob and at most one ghost per player, and turns /ghost into both. */
public final class Ghosts {
    private static final Map<UUID, GhostSettings> SETTINGS = new HashMap<>();
    private static final Map<UUID, GhostPlayer> GHOSTS = new HashMap<>();

    /**
     * Counter for ghost names; it is not persisted, so names restart at ZenleRoGhost1 after a
     * restart, and it advances even when a spawn throws.
     */
    private static int nextId = 1;
    /**
     * Guards the one-time load; it is set before reading, so a failed read is never retried.
     */
    private static boolean loaded;

    /**
     * Every settings read goes through here, so the file is always read before the first lookup
     * and before change() saves.
     */
    static GhostSettings settings(ServerPlayer player) {
        if (!loaded) {
            load(player.level().getServer());
        }
        // A player with no entry gets defaults that are stored in the map, so the next save writes
        // them out too.
        return SETTINGS.computeIfAbsent(player.getUUID(), id -> new GhostSettings());
    }

    // ---- persistence: ghost settings survive a restart ----

    private static final com.google.gson.Gson GSON =
            new com.google.gson.GsonBuilder().setPrettyPrinting().create();

    private static java.nio.file.Path file(MinecraftServer server) {
        return server.getServerDirectory().resolve("zenlero").resolve("ghost_settings.json");
    }

    /**
     * Gson builds each GhostSettings with its no-arg constructor, so fields absent from the file
     * keep their declared defaults.
     */
    private static void load(MinecraftServer server) {
        loaded = true;
        try {
            java.nio.file.Path path = file(server);
            if (java.nio.file.Files.exists(path)) {
                var root = GSON.fromJson(java.nio.file.Files.readString(path), com.google.gson.JsonObject.class);
                for (var entry : root.entrySet()) {
                    GhostSettings value = GSON.fromJson(entry.getValue(), GhostSettings.class);
                    // Entries whose difficulty comes back null, as Gson gives for an unknown enum
                    // name, are skipped. A key that is not a UUID throws and ends the loop, but
                    // entries already put stay.
                    if (value != null && value.difficulty != null) {
                        SETTINGS.put(UUID.fromString(entry.getKey()), value);
                    }
                }
            }
        } catch (Exception ignored) {
            // A broken settings file is not worth breaking the server over.
        }
    }

    /**
     * Rewrites the whole map pretty-printed on every call, creating the zenlero directory if
     * needed. Any failure is swallowed, so settings then live only in memory.
     */
    static void save(MinecraftServer server) {
        try {
            var root = new com.google.gson.JsonObject();
            for (var entry : SETTINGS.entrySet()) {
                root.add(entry.getKey().toString(), GSON.toJsonTree(entry.getValue()));
            }
            java.nio.file.Path path = file(server);
            java.nio.file.Files.createDirectories(path.getParent());
            java.nio.file.Files.writeString(path, GSON.toJson(root));
        } catch (Exception ignored) {
        }
    }

    /**
     * Removing first keeps the one-ghost-per-player rule. On failure the error is logged and
     * rethrown, so GHOSTS keeps no entry and the command reports the error.
     */
    static GhostPlayer spawn(ServerPlayer player) {
        remove(player);
        GhostPlayer ghost;
        try {
            ghost = GhostPlayer.spawn(player, "ZenleRoGhost" + nextId++, settings(player));
        } catch (RuntimeException failure) {
            org.slf4j.LoggerFactory.getLogger("zenlero").error("Couldn't spawn a ghost", failure);
            throw failure;
        }
        GHOSTS.put(player.getUUID(), ghost);
        return ghost;
    }

    /**
     * Returns whether a ghost existed, and takes it off the server's player list. It leaves any
     * calibration state alone.
     */
    static boolean remove(ServerPlayer player) {
        GhostPlayer ghost = GHOSTS.remove(player.getUUID());
        if (ghost == null) {
            return false;
        }
        ghost.level().getServer().getPlayerList().remove(ghost);
        return true;
    }

    /**
     * Iterates over a copy of the map's values, then clears ghosts and every calibration in one
     * go.
     */
    public static void removeAll(net.minecraft.server.MinecraftServer server) {
        for (GhostPlayer ghost : new ArrayList<>(GHOSTS.values())) {
            server.getPlayerList().remove(ghost);
        }
        GHOSTS.clear();
        CALIBRATING.clear();
        Calibration.running = false;
    }

    /**
     * Drops ghosts whose player has left, and moves a calibrating player on to the next
     * ping or reach step once their ghost has landed enough hits.
     */
    static final int CALIBRATION_HITS = 15;
    /**
     * Ping steps in ms. calibrate() spells these values out in its message, so change both
     * together.
     */
    static final int[] CALIBRATION_PINGS = {0, 50, 100, 200, 300};
    /**
     * Reach steps in blocks; like the pings, the calibrate() message repeats them.
     */
    static final double[] CALIBRATION_REACH = {3.0, 3.3, 3.6, 4.0};
    /**
     * Player UUID to the index of their current calibration step in whichever array BY_REACH
     * selects.
     */
    private static final Map<UUID, Integer> CALIBRATING = new HashMap<>();
    private static final Map<UUID, Boolean> BY_REACH = new HashMap<>();

    /**
     * Only writes the step's value into the player's settings; the caller spawns the ghost, and
     * the value reaches the file only with a later save.
     */
    static void calibrationStep(net.minecraft.server.level.ServerPlayer player, boolean byReach, int index) {
        if (byReach) {
            settings(player).reach = CALIBRATION_REACH[index];
        } else {
            settings(player).pingMs = CALIBRATION_PINGS[index];
        }
    }

    /**
     * Loops over a copy because both branches change GHOSTS mid-loop, through remove or through
     * spawn putting a new ghost.
     */
    public static void tick(net.minecraft.server.MinecraftServer server) {
        for (var entry : new ArrayList<>(GHOSTS.entrySet())) {
            var player = server.getPlayerList().getPlayer(entry.getKey());
            GhostPlayer ghost = entry.getValue();
            if (player == null) {
                GHOSTS.remove(entry.getKey()); // their player left; so does their ghost
                CALIBRATING.remove(entry.getKey());
                // Calibration.running stays true while any player is still calibrating.
                Calibration.running = !CALIBRATING.isEmpty();
                server.getPlayerList().remove(ghost);
                continue;
            }
            Integer step = CALIBRATING.get(entry.getKey());
            // Non-calibrating players and ghosts below 15 hits need nothing this tick.
            if (step == null || ghost.hits < CALIBRATION_HITS) {
                continue;
            }
            boolean byReach = BY_REACH.getOrDefault(entry.getKey(), false);
            // With pings at step 2 (100 ms), 3 < 5 moves to step 3 (200 ms) and respawns. At step
            // 4 (300 ms), 5 < 5 fails and the run ends. Reach runs end after step 3.
            if (step + 1 < (byReach ? CALIBRATION_REACH.length : CALIBRATION_PINGS.length)) {
                CALIBRATING.put(entry.getKey(), step + 1);
                calibrationStep(player, byReach, step + 1);
                spawn(player);
                player.sendSystemMessage(Component.literal("§bZenleRo§r calibration: next ghost, " + settings(player) + "."));
            } else {
                CALIBRATING.remove(entry.getKey());
                remove(player);
                Calibration.running = !CALIBRATING.isEmpty();
                player.sendSystemMessage(Component.literal(
                        "§bZenleRo§r calibration done. Hits are logged in zenlero/ghost_hits.csv and zenlero/incoming.csv."));
            }
        }
    }

    /**
     * Starts at step 0 of the chosen series. A reach run keeps the player's current ping, which
     * the message reports.
     */
    static int calibrate(com.mojang.brigadier.context.CommandContext<net.minecraft.commands.CommandSourceStack> context, boolean byReach) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        var player = context.getSource().getPlayerOrException();
        CALIBRATING.put(player.getUUID(), 0);
        Calibration.running = true;
        BY_REACH.put(player.getUUID(), byReach);
        calibrationStep(player, byReach, 0);
        spawn(player);
        say(context, "Calibration: the ghost fights you " + (byReach
                ? "with reach 3.0, 3.3, 3.6 and 4.0 at " + settings(player).pingMs + " ms"
                : "at 0, 50, 100, 200 and 300 ms")
                + ", " + CALIBRATION_HITS + " hits each. Move around like a real fight.");
        return 1;
    }

    // ---- commands ----

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Besides gamemaster permission, the owner of a singleplayer world passes the check below.
        PermissionProviderCheck gm = Commands.hasPermission(Commands.LEVEL_GAMEMASTERS);
        // Anyone who owns the world they're playing on counts as a gamemaster for /ghost.
        Predicate<CommandSourceStack> require = source -> gm.test(source)
                || (source.getPlayer() != null
                && source.getServer().isSingleplayerOwner(source.getPlayer().nameAndId()));

        // One literal per tier, named by its lowercase id, such as /ghost difficulty pro.
        var difficulty = Commands.literal("difficulty");
        for (var choice : GhostSettings.Difficulty.values()) {
            difficulty.then(Commands.literal(choice.id())
                    .executes(c -> change(c, settings -> settings.difficulty = choice)));
        }

        // A bare /ghost shows status. The toggles flip a boolean, and Brigadier rejects ping
        // outside 0..1000 and reach outside 1..6 before change() runs.
        dispatcher.register(Commands.literal("ghost").requires(require)
                .executes(Ghosts::status)
                .then(Commands.literal("spawn").executes(c -> {
                    GhostPlayer ghost = spawn(c.getSource().getPlayerOrException());
                    say(c, "Ghost " + ghost.getPlainTextName() + " spawned: " + ghost.settings
                            + ". Fight it, or /ghost remove.");
                    return 1;
                }))
                .then(Commands.literal("remove").executes(c -> {
                    var player = c.getSource().getPlayerOrException();
                    // Removing also cancels the player's calibration, so tick() stops respawning
                    // for them.
                    CALIBRATING.remove(player.getUUID());
                    Calibration.running = !CALIBRATING.isEmpty();
                    say(c, remove(player) ? "Ghost removed." : "You have no ghost.");
                    return 1;
                }))
                .then(difficulty)
                .then(Commands.literal("flee")
                        .executes(c -> change(c, settings -> settings.flee = !settings.flee)))
                .then(Commands.literal("shield")
                        .executes(c -> change(c, settings -> settings.shield = !settings.shield)))
                .then(Commands.literal("cheat")
                        .executes(c -> change(c, settings -> settings.cheat = !settings.cheat)))
                .then(Commands.literal("autoreset")
                        .executes(c -> change(c, settings -> settings.autoReset = !settings.autoReset)))
                .then(Commands.literal("ping")
                        .then(Commands.argument("ms", IntegerArgumentType.integer(0, 1000))
                                .executes(c -> change(c, s -> s.pingMs = IntegerArgumentType.getInteger(c, "ms")))))
                .then(Commands.literal("reach")
                        .then(Commands.argument("blocks", DoubleArgumentType.doubleArg(1, 6))
                                .executes(c -> change(c, s -> s.reach = DoubleArgumentType.getDouble(c, "blocks")))))
                .then(Commands.literal("calibrate")
                        .executes(c -> calibrate(c, false))
                        .then(Commands.literal("reach").executes(c -> calibrate(c, true)))));
    }

    /**
     * Prints the settings and, if a ghost is out, its hit, miss and win counters.
     */
    private static int status(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        var player = context.getSource().getPlayerOrException();
        GhostPlayer ghost = GHOSTS.get(player.getUUID());
        say(context, "Ghost settings: " + settings(player)
                + (ghost == null ? ". No ghost out; /ghost spawn."
                : ". " + ghost.getPlainTextName() + " is out: " + ghost.hits + " hits, "
                + ghost.misses + " misses, beaten " + ghost.wins + " times."));
        return 1;
    }

    /**
     * Applies the edit to the live settings object, saves at once, and respawns only when a ghost
     * is out.
     */
    private static int change(CommandContext<CommandSourceStack> context, java.util.function.Consumer<GhostSettings> edit) throws CommandSyntaxException {
        var player = context.getSource().getPlayerOrException();
        edit.accept(settings(player));
        save(player.level().getServer());
        if (GHOSTS.containsKey(player.getUUID())) {
            spawn(player); // respawn so the ghost picks up the new settings
            say(context, "Ghost respawned: " + settings(player) + ".");
        } else {
            say(context, "Ghost settings: " + settings(player) + ". /ghost spawn to fight it.");
        }
        return 1;
    }

    private static void say(CommandContext<CommandSourceStack> context, String message) {
        // §b colours the prefix. The false flag keeps the reply from being broadcast to other
        // operators.
        context.getSource().sendSuccess(() -> Component.literal("§bZenleRo§r " + message), false);
    }

    /**
     * Returns a snapshot, so callers can loop while ghosts are spawned or removed.
     */
    static List<GhostPlayer> all() {
        return new ArrayList<>(GHOSTS.values());
    }
}
