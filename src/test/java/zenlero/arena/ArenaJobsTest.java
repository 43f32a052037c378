package zenlero.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import zenlero.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The arena's jobs, run from the start on made-up input. */
class ArenaJobsTest {
    @TempDir Path dir;

    private static Object call(Object on, String method) throws Exception {
        return on.getClass().getMethod(method).invoke(on);
    }

    @Test
    void roundsAgainstTheGhost() throws Exception {
        List<String> actions = new ArrayList<>(List.of("key k", "click 151 172", "click 100 30", "click 100 30",
                "click 100 30", "key escape", "key escape", "/zenlero arena", "tick 45"));
        for (int i = 0; i < 30; i++) actions.addAll(List.of("attack", "tick 12"));
        actions.addAll(List.of("key k", "screen", "key escape", "/zenlero arena leave"));
        String out = Start.run(dir, actions.toArray(String[]::new));
        // In and out of the arena; the ghost moves in, swings, and rounds end and are logged.
        assertTrue(out.contains("[chat] §bZenleRo§r: You're in the ghost arena."), out);
        assertTrue(out.contains("[chat] §bZenleRo§7: fight!"), out);
        assertTrue(out.contains("Won§7 in") || out.contains("Lost§7 in"), out);
        assertTrue(out.contains("[chat] §bZenleRo§r: Back in the world."), out);
        String history = Files.readString(dir.resolve("zenlero/history.jsonl"));
        assertTrue(history.contains("\"type\":\"round\"") && history.contains("\"kit\":"), history);
        assertTrue(!history.contains("\"ghostHits\":0,") || !history.contains("\"yourHits\":0,"), history);
        // K opens the arena menu.
        assertTrue(out.contains("[screen] ZenleRo arena") && out.contains("Fight on: Colosseum"), out);
        // The ghost's settings, its rating among them, are kept for the next start.
        String rating = history.substring(history.lastIndexOf("\"rating\":") + 9).split("[,}]")[0];
        out = Start.run(dir, "key k", "click 151 172", "screen");
        assertTrue(out.contains("Ghost: Rated"), out);
        assertTrue(Files.readString(dir.resolve("config/zenlero.json")).contains("\"rating\": " + rating), rating);
    }

    interface Check {
        void run() throws Exception;
    }

    /** A step that runs in the program, then hands it the line. */
    private static Supplier<String> then(String line, Check check) {
        return () -> {
            try {
                check.run();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return line;
        };
    }

    private static float health(Object who) throws Exception {
        return (float) call(who, "getHealth");
    }

    /** Your attack on the ghost as a click on it makes it, both fresh from a hit; what it took. */
    private static float yourAttack() throws Exception {
        Object you = DrillJobsTest.arena("player"), ghost = DrillJobsTest.arena("ghost");
        ghost.getClass().getField("hurtTime").setInt(ghost, 0);
        float before = health(ghost);
        Object mc = Start.loaded("net.minecraft.client.Minecraft").getMethod("getInstance").invoke(null);
        Object gameMode = mc.getClass().getField("gameMode").get(mc);
        gameMode.getClass().getMethod("attack", Start.loaded("net.minecraft.world.entity.player.Player"),
                Start.loaded("net.minecraft.world.entity.Entity")).invoke(gameMode, you, ghost);
        return before - health(ghost);
    }

    private static int knockIn() throws Exception {
        Field f = Start.loaded("zenlero.arena.ArenaGhost").getDeclaredField("knockIn");
        f.setAccessible(true);
        return f.getInt(DrillJobsTest.arena("ghost"));
    }

    @Test
    void hitsWaitForTheRoundAndGoThroughArmour() throws Exception {
        List<Float> taken = new ArrayList<>();
        List<Integer> knock = new ArrayList<>();
        Start.run(dir, DrillJobsTest.steps(List.of("tick 5", "key k", "click 233 172", "click 200 38", "key escape",
                "key escape", "/zenlero arena", then("tick 50", () -> taken.add(yourAttack())), then("tick", () -> {
                    // At 100 ms the ghost's knockback comes a tick late, counted from the tick after the hit.
                    Object settings = DrillJobsTest.arena("ghost").getClass().getField("settings").get(DrillJobsTest.arena("ghost"));
                    settings.getClass().getField("pingMs").setInt(settings, 100);
                    taken.add(yourAttack());
                    knock.add(knockIn());
                }), then("tick", () -> knock.add(knockIn())), then("quit", () -> {
                    knock.add(knockIn());
                    Object you = DrillJobsTest.arena("player"), ghost = DrillJobsTest.arena("ghost");
                    you.getClass().getField("hurtTime").setInt(you, 0);
                    Field ticker = Start.loaded("net.minecraft.world.entity.player.Player").getDeclaredField("attackStrengthTicker");
                    ticker.setAccessible(true);
                    ticker.setInt(ghost, 100);
                    float before = health(you);
                    ghost.getClass().getMethod("attack", Start.loaded("net.minecraft.world.entity.Entity")).invoke(ghost, you);
                    taken.add(before - health(you));
                }))));
        // No hit lands in the start freeze; netherite Prot IV takes a full Sharpness V hit (11) down to 1.14, both ways.
        assertEquals(0, taken.get(0));
        assertEquals(1.14, taken.get(1), 0.01);
        assertEquals(1.14, taken.get(2), 0.01);
        assertEquals(List.of(1, 1, 0), knock);
    }

    @Test
    void savedArenasDrillsAndItemRules() throws Exception {
        String out = Start.run(dir, "tick 5", "/zenlero arena mark", "move 0.5 -60 -6", "tick 1",
                "/fill ~-3 ~-1 ~-3 ~3 ~-1 ~3 minecraft:gold_block", "/setblock ~ ~ ~3 minecraft:stone", "tick 2",
                "/zenlero arena save Test", "/zenlero arena save Test", "/zenlero arenas",
                "key t", "click 10 191", "tick 45", "/zenlero arena leave",
                "/zenlero arena potrange", "tick 60", "look 0 -30", "use", "tick 40", "hud");
        // Saved, refused once, listed, and fought on from a click on its line in the open chat.
        assertTrue(out.contains("Saved arena \"Test\": 160 x 160 blocks"), out);
        assertTrue(out.contains("An arena named \"Test\" is already saved."), out);
        assertTrue(out.contains("[chat] Test") && out.contains("You're in the ghost arena (Test)."), out);
        Object file = Start.loaded("zenlero.arena.ArenaFile").getMethod("load", Path.class)
                .invoke(null, dir.resolve(".MCLABSarenas/Test.mclabsarena"));
        assertNotNull(file);
        assertEquals("Test", file.getClass().getField("name").get(file));
        // With the stand-in's blocks: the floor and the block the server set are saved with it.
        assertTrue(out.contains("Successfully filled 49 block(s)") && out.contains("Changed the block at 0, -60, -3"), out);
        Object terrain = file.getClass().getField("terrain").get(file);
        assertTrue(((List<?>) terrain.getClass().getField("palette").get(terrain)).containsAll(
                List.of("minecraft:gold_block", "minecraft:stone")));
        // The drill's time bar, and a splash potion thrown and judged where it broke.
        assertTrue(out.contains("Warm-up: Potion range · 5"), out);
        assertTrue(out.contains("Splash "), out);
        // In a plain fight only blocking items are used; with shields on, the shield goes up.
        out = Start.run(dir, "key k", "click 151 172", "click 100 55", "screen", "key escape", "key escape",
                "/zenlero arena", "tick 45", "use");
        assertTrue(out.contains("Shields: ON"), out);
        Object mc = Start.loaded("net.minecraft.client.Minecraft").getMethod("getInstance").invoke(null);
        Object player = mc.getClass().getField("player").get(mc);
        assertEquals(true, call(player, "isUsingItem"));
        assertEquals("1 minecraft:shield", call(player, "getUseItem").toString());
    }

    @Test
    void kMenuSavedArenasAndScreens() throws Exception {
        String out = Start.run(dir, "tick 5", "/zenlero arena", "tick 3", "key k", "click 232 28", "click 232 28",
                "click 232 28", "screen", "key escape", "/zenlero arena leave", "key k", "click 219 54", "type Pit",
                "click 300 54", "click 66 54", "click 157 54", "click 219 54", "type 2", "click 300 54", "click 66 54",
                "click 66 54", "click 150 216", "key escape", "click 330 194",
                "key escape", "click 270 216", "screen", "key escape", "screen");
        // Saved with none picked says so and keeps you in the arena; its row picks, reloads and saves one,
        // and its picker goes round the saved arenas.
        assertTrue(out.contains("Pick a saved arena first") && out.split("Back in the world").length == 2, out);
        assertTrue(out.contains("On: None") && out.contains("Reload") && out.contains("Save here"), out);
        assertTrue(out.contains("Saved arena \"Pit\""), out);
        assertEquals(4, out.split("You're in the ghost arena \\(Pit\\)").length, out);
        assertTrue(out.contains("You're in the ghost arena (Pit2)"), out);
        // The weakest-skill line, Beat among the screens, and Escape from Sounds and Replays back to the menu.
        assertTrue(out.contains("Players: play 5 more fights"), out);
        assertTrue(out.contains("[screen] Beat drill"), out);
        assertTrue(out.substring(out.lastIndexOf("[screen]")).startsWith("[screen] ZenleRo arena"), out);
    }

    @Test
    void kitPlacesAndFigure() throws Exception {
        System.setProperty("zenlero.figureLog", "true");
        String out;
        try {
            out = Start.run(dir, "key k", "click 90 172", "click 106 48", "screen", "key escape",
                    "click 244 28", "click 92 28", "tick 45");
        } finally {
            System.clearProperty("zenlero.figureLog");
        }
        // Your kit is changed in the kit screen and saved at once.
        assertTrue(out.contains("Set: Leather"), out);
        assertTrue(Files.readString(dir.resolve("config/zenlero.json")).contains("\"helmet\": \"leather\""));
        // The menu's figure is logged with the flag on.
        assertTrue(out.contains("K menu figure, as drawn before pinning"), out);
        // Fought on the circus, whose floor runs past the colosseum's end.
        assertTrue(out.contains("You're in the ghost arena."), out);
        Class<?> arena = Start.loaded("zenlero.arena.Arena");
        assertEquals("circus", arena.getMethod("place").invoke(null));
        assertEquals(true, arena.getMethod("onFloor", double.class, double.class, double.class).invoke(null, 0.0, 50.0, 0.0));
        assertEquals(false, arena.getMethod("onFloor", double.class, double.class, double.class).invoke(null, 30.0, 0.0, 0.0));
        // You start on its track, not in its spina, under the open sky the plan lit.
        double[] at = DrillJobsTest.at(DrillJobsTest.arena("player"), "position");
        assertEquals(true, arena.getMethod("onFloor", double.class, double.class, double.class).invoke(null, at[0], at[2], 1.0));
        Class<?> pos = Start.loaded("net.minecraft.core.BlockPos"), layer = Start.loaded("net.minecraft.world.level.LightLayer");
        Object level = DrillJobsTest.arena("level");
        Object sky = layer.getField("SKY").get(null);
        assertEquals(15, level.getClass().getMethod("getBrightness", layer, pos).invoke(level, sky,
                pos.getConstructor(int.class, int.class, int.class).newInstance((int) at[0], (int) at[1], (int) at[2])));
    }
}
