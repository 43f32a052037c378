package zenlero.ghost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenlero.Start;

/** The /ghost jobs through the program as the start joins it. */
class GhostJobsTest {
    @TempDir Path dir;

    /** A step the test runs inside the program, between two of its input lines. */
    interface Check {
        void run() throws Exception;
    }

    /** Input lines for the start, with checks that run in the program where they stand. */
    static BufferedReader steps(Object... steps) {
        Iterator<Object> next = List.of(steps).iterator();
        return new BufferedReader(Reader.nullReader()) {
            @Override
            public String readLine() {
                while (next.hasNext()) {
                    Object step = next.next();
                    if (step instanceof String line) return line;
                    try {
                        ((Check) step).run();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
                return null;
            }
        };
    }

    /** A public field of a program object, or what its public no-argument method answers. */
    static Object get(Object target, String name) throws ReflectiveOperationException {
        try {
            return target.getClass().getField(name).get(target);
        } catch (NoSuchFieldException e) {
            return target.getClass().getMethod(name).invoke(target);
        }
    }

    /** The ghosts out in the running program. */
    static List<?> ghosts() throws ReflectiveOperationException {
        Method all = Start.loaded("zenlero.ghost.Ghosts").getDeclaredMethod("all");
        all.setAccessible(true);
        return (List<?>) all.invoke(null);
    }

    /** A field of the running client: its player, level or game mode. */
    static Object client(String name) throws ReflectiveOperationException {
        return get(Start.loaded("net.minecraft.client.Minecraft").getMethod("getInstance").invoke(null), name);
    }

    /** The players the client shows. */
    static List<String> shownNames() throws ReflectiveOperationException {
        List<String> names = new ArrayList<>();
        for (Object p : (List<?>) get(client("level"), "players")) names.add((String) get(p, "getPlainTextName"));
        return names;
    }

    /** Steps the player to 2.5 blocks from the ghost and turns it to the ghost's middle, as keys and mouse would. */
    static final Check AIM = () -> {
        Object player = client("player"), ghost = ghosts().get(0);
        double gx = (Double) get(ghost, "getX"), gz = (Double) get(ghost, "getZ");
        double dx = gx - (Double) get(player, "getX"), dz = gz - (Double) get(player, "getZ"), d = Math.max(1e-3, Math.hypot(dx, dz));
        dx *= 2.5 / d;
        dz *= 2.5 / d;
        player.getClass().getMethod("setPos", double.class, double.class, double.class).invoke(player, gx - dx, get(player, "getY"), gz - dz);
        double dy = (Double) get(ghost, "getY") - (Double) get(player, "getY") - 0.72;
        player.getClass().getMethod("setYRot", float.class).invoke(player, (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f);
        player.getClass().getMethod("setXRot", float.class).invoke(player, (float) -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz))));
    };

    @Test
    void aFightInNetheriteIsWonAndADeathIsRespawnedFrom() throws Exception {
        List<Object> steps = new ArrayList<>();
        for (String[] piece : new String[][] {{"head", "helmet"}, {"chest", "chestplate"}, {"legs", "leggings"}, {"feet", "boots"}}) {
            steps.add("/item replace entity @s armor." + piece[0] + " with netherite_" + piece[1]);
        }
        steps.addAll(List.of("/give @s diamond_sword", "/ghost spawn", "tick 60"));
        for (int i = 0; i < 12; i++) steps.addAll(List.of(AIM, "attack", "tick 12"));
        // In time the ghost kills the player, who respawns at the spawn with full health.
        List<Object> seen = new ArrayList<>();
        steps.addAll(List.of("tick 400", "screen", "click 220 140", (Check) () -> {
            Object player = client("player");
            seen.addAll(List.of(get(player, "getHealth"), get(player, "getX"), get(player, "getZ")));
        }, "tick 400"));
        String out = Start.run(dir, steps(steps.toArray()));
        // The armour holds out while the ghost is beaten.
        assertTrue(out.contains("[chat] §bZenleRo§r: you beat ZenleRoGhost1 (normal, 0 ms ping, 3.00 reach)."), out);
        assertTrue(out.indexOf("you beat") < out.indexOf("Player was slain by ZenleRoGhost1"), out);
        assertTrue(out.contains("[screen] You Died!\n  192,138  Respawn"), out);
        assertEquals(List.of(20f, 0.5, 0.5), seen);
        // The fight goes on: the ghost kills the player again.
        assertEquals(2, out.split("\\[chat\\] Player was slain by ZenleRoGhost1").length - 1, out);
    }

    @Test
    void aRaisedShieldFacingTheGhostBlocksAndItsAxeDisablesIt() throws Exception {
        List<Object> steps = new ArrayList<>(List.of("/item replace entity @s weapon.offhand with shield", "hold mouse.right", "/ghost spawn"));
        for (int i = 0; i < 10; i++) steps.addAll(List.of(AIM, "tick 10"));
        List<Object> seen = new ArrayList<>();
        steps.addAll(List.of((Check) () -> seen.addAll(List.of(get(client("player"), "getHealth"), get(ghosts().get(0), "hits") != (Object) 0)),
                "/ghost shield"));
        for (int i = 0; i < 6; i++) steps.addAll(List.of(AIM, "tick 10"));
        steps.addAll(List.of("hud", "release mouse.right"));
        String out = Start.run(dir, steps(steps.toArray()));
        // The sword's hits land on the raised shield and take nothing.
        assertEquals(List.of(20f, true), seen);
        // The ghost with a shield takes its axe to yours, which is disabled for five seconds.
        assertTrue(out.contains("  Shield: DISABLED "), out);
    }

    @Test
    void statusSaysTheSettingsAndThatNoGhostIsOut() throws Exception {
        String out = Start.run(dir, "/ghost");
        assertTrue(out.contains("[chat] §bZenleRo§r Ghost settings: normal, 0 ms ping, 3.00 reach. No ghost out; /ghost spawn."), out);
    }

    @Test
    void spawnPutsAGhostSixBlocksAheadFacingThePlayerAndRemoveTakesItAway() throws Exception {
        List<Object> seen = new ArrayList<>();
        String out = Start.run(dir, steps("/ghost remove", "/ghost spawn", (Check) () -> {
            Object ghost = ghosts().get(0);
            seen.add(List.of(get(ghost, "getX"), get(ghost, "getZ"), get(ghost, "getYRot")));
            seen.add(shownNames());
        }, "/ghost", "/effect give ZenleRoGhost1 speed 10 1", "/ghost remove", (Check) () -> seen.add(shownNames())));
        assertTrue(out.contains("[chat] §bZenleRo§r You have no ghost."), out);
        assertTrue(out.contains("ZenleRoGhost1[zenlero-ghost] logged in"), out);
        assertTrue(out.contains("[chat] §bZenleRo§r Ghost ZenleRoGhost1 spawned: normal, 0 ms ping, 3.00 reach. Fight it, or /ghost remove."), out);
        assertTrue(out.contains("ZenleRoGhost1 is out: 0 hits, 0 misses, beaten 0 times."), out);
        assertTrue(out.contains("[chat] Applied effect Speed to ZenleRoGhost1"), out);
        assertTrue(out.contains("[chat] §bZenleRo§r Ghost removed."), out);
        // The player stands at (0.5, 0.5) looking along +Z; the ghost faces back along -Z.
        assertEquals(List.of(0.5, 6.5, -180.0f), seen.get(0));
        assertEquals(List.of("Player", "ZenleRoGhost1"), seen.get(1));
        assertEquals(List.of("Player"), seen.get(2));
    }

    @Test
    void theCircleAndSmoothingLogsWriteUnderLogs() throws Exception {
        System.setProperty("zenlero.ghostCircle", "true");
        System.setProperty("zenlero.smoothLog", "true");
        try {
            Start.run(dir, "/ghost spawn", "tick 5", "hud");
        } finally {
            System.clearProperty("zenlero.ghostCircle");
            System.clearProperty("zenlero.smoothLog");
        }
        // The game dir has logs/ from the start: the circling ghost's ticks and its smoothing are logged there.
        assertTrue(Files.readString(dir.resolve("logs/zenlero-circle.csv")).contains(",1,0.5000,-60.0000,6.5000"));
        assertTrue(Files.readString(dir.resolve("logs/zenlero-smooth.csv")).contains(",ZenleRoGhost1,"));
    }

    @Test
    void everySettingIsSavedAndReadBackAtTheNextStart() throws Exception {
        String out = Start.run(dir, "/ghost difficulty hard", "/ghost spawn", "/ghost flee", "/ghost shield",
                "/ghost cheat", "/ghost autoreset", "/ghost ping 100", "/ghost reach 3.5", "/ghost ping 2000", "/ghost reach 0.5");
        assertTrue(out.contains("Ghost settings: hard, 0 ms ping, 3.00 reach. /ghost spawn to fight it."), out);
        assertTrue(out.contains("Ghost respawned: hard, 100 ms ping, 3.50 reach, running away, with a shield, speed + bhop."), out);
        assertTrue(out.contains("[chat] Integer must not be more than 1000, found 2000\n[chat] ...host ping 2000<--[HERE]"), out);
        assertTrue(out.contains("[chat] Double must not be less than 1.0, found 0.5"), out);
        String saved = Files.readString(dir.resolve("zenlero/ghost_settings.json"));
        assertTrue(saved.contains("\"autoReset\": true") && saved.contains("\"reach\": 3.5"), saved);

        out = Start.run(dir, "/ghost");
        assertTrue(out.contains("Ghost settings: hard, 100 ms ping, 3.50 reach, running away, with a shield, speed + bhop. No ghost out"), out);
        // Saved settings with a difficulty this version doesn't know are skipped.
        Files.writeString(dir.resolve("zenlero/ghost_settings.json"), saved.replace("\"HARD\"", "\"EXTREME\""));
        out = Start.run(dir, "/ghost");
        assertTrue(out.contains("Ghost settings: normal, 0 ms ping, 3.00 reach. No ghost out"), out);
    }

    @Test
    void calibrationStepsThroughItsGhostsAndLogsTheirHits() throws Exception {
        Check landed = () -> {
            for (Object ghost : ghosts()) ghost.getClass().getField("hits").setInt(ghost, Ghosts.CALIBRATION_HITS);
        };
        List<Object> steps = new ArrayList<>(List.of("/ghost calibrate", "tick 200"));
        for (int i = 0; i < 5; i++) steps.addAll(List.of(landed, "tick"));
        steps.add("/ghost calibrate reach");
        for (int i = 0; i < 4; i++) steps.addAll(List.of(landed, "tick"));
        String out = Start.run(dir, steps(steps.toArray()));
        assertTrue(out.contains("Calibration: the ghost fights you at 0, 50, 100, 200 and 300 ms, 15 hits each."), out);
        for (String step : List.of("50 ms ping, 3.00", "100 ms ping, 3.00", "200 ms ping, 3.00", "300 ms ping, 3.00",
                "300 ms ping, 3.30", "300 ms ping, 3.60", "300 ms ping, 4.00")) {
            assertTrue(out.contains("calibration: next ghost, normal, " + step + " reach."), step + "\n" + out);
        }
        // The pings' last step stays in memory, so the reach steps run at 300 ms.
        assertTrue(out.contains("with reach 3.0, 3.3, 3.6 and 4.0 at 300 ms"), out);
        assertEquals(2, out.split("calibration done. Hits are logged in zenlero/ghost_hits.csv").length - 1, out);
        assertTrue(Files.readString(dir.resolve("zenlero/ghost_hits.csv")).contains(",ZenleRoGhost1,0,3.00,normal,"));
        // Beside it, the hits you took as the fight tracker saw them.
        assertTrue(Files.readString(dir.resolve("zenlero/incoming.csv")).contains(",ZenleRoGhost1,"));
    }

    @Test
    void theGhostChasesAndHitsThePlayerAndTakesTheirHits() throws Exception {
        List<Double> seen = new ArrayList<>();
        String out = Start.run(dir, steps("/ghost spawn", "tick 200", (Check) () -> {
            Object player = client("player");
            seen.add((double) (float) get(player, "getHealth"));
            seen.add((Double) get(player, "getZ"));
        }, "look 0 0", "tick", (Check) () -> {
            // The player hits the ghost, down to 1 health, as a click on it does; the ghost's
            // connection holds the knockback until its next tick.
            Object ghost = ghosts().get(0);
            ghost.getClass().getMethod("setHealth", float.class).invoke(ghost, 1f);
            Object level = client("level"), gameMode = client("gameMode");
            Object shown = level.getClass().getMethod("getEntity", int.class).invoke(level, get(ghost, "getId"));
            gameMode.getClass().getMethod("attack", Start.loaded("net.minecraft.world.entity.player.Player"),
                    Start.loaded("net.minecraft.world.entity.Entity")).invoke(gameMode, client("player"), shown);
            java.lang.reflect.Field knockback = ghost.getClass().getDeclaredField("knockback");
            knockback.setAccessible(true);
            seen.add((Double) get(knockback.get(ghost), "z"));
            // A shield breaks beside it: its shield is predicted down, as no cooldown of theirs can be read.
            Class<?> id = Start.loaded("net.minecraft.resources.Identifier"), source = Start.loaded("net.minecraft.sounds.SoundSource");
            Object sound = Start.loaded("net.minecraft.sounds.SoundEvent").getConstructor(id)
                    .newInstance(id.getMethod("withDefaultNamespace", String.class).invoke(null, "item.shield.break"));
            level.getClass().getMethod("playLocalSound", double.class, double.class, double.class, sound.getClass(), source,
                    float.class, float.class, boolean.class).invoke(level, get(shown, "getX"), get(shown, "getY"),
                    get(shown, "getZ"), sound, source.getField("PLAYERS").get(null), 1f, 1f, false);
            seen.add((double) (int) Start.loaded("zenlero.ShieldClock").getMethod("predictedLeft",
                    Start.loaded("net.minecraft.world.entity.LivingEntity")).invoke(null, shown));
        }, "tick", "/ghost"));
        String[] rows = Files.readString(dir.resolve("zenlero/ghost_hits.csv")).split("\n");
        assertEquals(GhostLog.HEADER, rows[0] + "\n");
        assertTrue(rows.length > 3, out);
        String[] row = rows[1].split(",");
        assertEquals(List.of("ZenleRoGhost1", "0", "3.00", "normal"), List.of(row[1], row[2], row[3], row[4]));
        assertTrue(Double.parseDouble(row[6]) <= 3.0, rows[1]);
        // The player was hurt and knocked away from where it stood (z 0.5).
        assertTrue(seen.get(0) < 20 && seen.get(1) != 0.5, seen.toString());
        // The player, facing +Z, beats the ghost, which gets up and is knocked along +Z.
        assertTrue(seen.get(2) > 0, seen.toString());
        assertEquals(100, seen.get(3));
        assertTrue(out.contains("[chat] §bZenleRo§r: you beat ZenleRoGhost1 (normal, 0 ms ping, 3.00 reach). It's back at full health."), out);
        assertTrue(out.contains("beaten 1 times."), out);
    }
}
