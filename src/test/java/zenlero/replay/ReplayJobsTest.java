package zenlero.replay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import net.fabricmc.loader.impl.FabricLoaderImpl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenlero.Start;

/** The replay jobs, run from the start: record, list, watch and review. */
class ReplayJobsTest {
    @TempDir Path dir;

    // The arena menu's Replays button, and the first row's Watch, Review and Delete.
    private static final String REPLAYS = "click 80 192", WATCH = "click 280 68", REVIEW = "click 330 68",
            DELETE = "click 380 68";

    private List<String> saved(String prefix) throws Exception {
        Path replays = dir.resolve("zenlero/replays");
        if (!Files.isDirectory(replays)) return List.of();
        try (Stream<Path> s = Files.list(replays)) {
            return s.map(p -> p.getFileName().toString()).filter(n -> n.startsWith(prefix)).sorted().toList();
        }
    }

    private void config(String json) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/zenlero.json"), json);
    }

    private static Replay.Hit hit(int frame, int attacker, String text) {
        return new Replay.Hit(frame, attacker, 2.9, false, true, 1f, false, text, false, 0, 0, 0, null, null, null);
    }

    /** An arena round of 10 s: you walk along x with Rival 2 blocks to the side; you hit, they answer twice, you miss. */
    private void saveFight(String name) {
        System.setProperty("fabric.gameDir", dir.toString());
        FabricLoaderImpl.INSTANCE.reset();
        Replay r = new Replay();
        r.time = 1_700_000_000_000L;
        r.you = "Player";
        r.foe = "Rival";
        r.inArena = true;
        r.mode = "fight";
        r.keys = new int[200];
        for (int i = 0; i < 200; i++) {
            float[] f = new float[18];
            f[0] = f[9] = i * 0.1f;
            f[11] = 2;
            f[8] = f[17] = Replay.PRESENT | Replay.GROUND;
            r.frames.add(f);
            r.keys[i] = Replay.K_W | (i % 10 == 0 ? Replay.K_ATTACK | 1 << Replay.K_LEFT_SHIFT : 0);
        }
        r.hits.addAll(List.of(hit(40, 0, "your hit 2.90"), hit(90, 0, "your hit 2.90"), hit(100, 1, "hit you"),
                hit(110, 1, "hit you")));
        r.misses.add(new Replay.Miss(170, "reach", 3.4, "3.40 blocks", false));
        assertEquals(name, r.save(name));
    }

    private static Object mc() throws Exception {
        return Start.loaded("net.minecraft.client.Minecraft").getMethod("getInstance").invoke(null);
    }

    private static double[] at(int id) throws Exception {
        Object level = mc().getClass().getField("level").get(mc());
        Object e = level.getClass().getMethod("getEntity", int.class).invoke(level, id);
        Class<?> entity = Start.loaded("net.minecraft.world.entity.Entity");
        return new double[] {(double) entity.getMethod("getX").invoke(e), (double) entity.getMethod("getZ").invoke(e)};
    }

    @Test
    void aFightIsSavedOnlyWhenTheCodeKeepsIt() throws Exception {
        // Outside the arena, with no kill and no session recording, a fight with hits is dropped.
        String out = Start.run(dir, "/summon minecraft:horse ~ ~ ~2", "look 0 30", "tick 70", "attack", "tick 12",
                "attack", "tick 12", "/kill @e[type=minecraft:horse]", "tick 5");
        assertTrue(out.contains("Killed 1 entities"), out);
        assertEquals(List.of(), saved("fight-"));
        // An arena round is kept: the ghost's hits end it. The thrown bottle's orbs don't stop the recorder.
        out = Start.run(dir, "/zenlero arena", "tick 40", "key 9", "look 0 60", "use", "tick 360");
        assertFalse(out.contains("recorder failed"), out);
        List<String> fights = saved("fight-");
        assertFalse(fights.isEmpty(), "no arena round was saved");
        Replay r = Replay.load(fights.get(0).replace(".mclr", ""));
        assertNotNull(r);
        assertEquals("fight", r.mode);
        assertFalse(r.hits.isEmpty());
        assertTrue(r.frames.size() >= 20, "frames " + r.frames.size());
    }

    @Test
    void aSessionIsRecordedWithItsWorldAndRefusesReview() throws Exception {
        config("{\"recordSessions\": true}");
        // With sessions on, a fight outside the arena is kept too; the session is written at quit.
        // Both keep the block the server changed during the fight.
        String out = Start.run(dir, "/summon minecraft:horse ~ ~ ~2", "look 0 30", "tick 240", "attack",
                "/setblock ~2 ~ ~ minecraft:stone", "tick 12", "/kill @e[type=minecraft:horse]", "tick 20", "quit");
        assertTrue(out.contains(" 1 block changes)"), out);
        assertEquals(1, saved("fight-").size());
        assertEquals(1, Replay.load(saved("fight-").get(0).replace(".mclr", "")).terrain.changes.size());
        List<String> sessions = saved("session-");
        assertEquals(1, sessions.size());
        Replay s = Replay.load(sessions.get(0).replace(".mclr", ""));
        assertTrue(s.session);
        assertNotNull(s.world);
        assertTrue(s.frames.size() >= 250, "frames " + s.frames.size());
        assertEquals("minecraft:horse", s.tracks.get(0).type);
        assertTrue(s.keys != null && s.keys.length == s.frames.size());
        // Watched from the list, the session shows its world; review is for fights only.
        config("{\"recordSessions\": false}");
        int row = Replay.list().get(0).header().session ? 68 : 94;
        out = Start.run(dir, "key k", REPLAYS, "click 280 " + row, "tick 20", "key r", "hud");
        assertTrue(out.contains("Session replay · Player"), out);
        assertTrue(out.contains("chunks showing of"), out);
        assertTrue(out.contains("Review is for fight replays"), out);
    }

    @Test
    void aFightOutsideTheArenaIsWatchedOnItsGround() throws Exception {
        config("{\"recordSessions\": true}");
        Start.run(dir, "move 200.5 -60 200.5", "tick 5", "/fill ~-4 ~-1 ~-4 ~4 ~-1 ~4 minecraft:gold_block",
                "/summon minecraft:horse ~ ~ ~2", "look 0 30", "tick 60", "attack", "tick 12",
                "/kill @e[type=minecraft:horse]", "tick 20", "key k", REPLAYS, WATCH, "tick 20");
        // Your body stands where you fought, on the gold floor you laid there.
        assertEquals(200.5, at(2147483636)[0], 0.5);
        assertEquals(200.5, at(2147483636)[1], 0.5);
        Object level = mc().getClass().getField("level").get(mc());
        Object pos = Start.loaded("net.minecraft.core.BlockPos").getConstructor(int.class, int.class, int.class)
                .newInstance(200, -61, 200);
        Object state = level.getClass().getMethod("getBlockState", pos.getClass()).invoke(level, pos);
        assertEquals("minecraft:gold_block", state.getClass().getMethod("getBlock").invoke(state).toString());
    }

    @Test
    void sessionsAreSwitchedOnInTheSettingsAndShownOnTheHud() throws Exception {
        // The arena menu's Settings, then Record sessions.
        String out = Start.run(dir, "key k", "click 151 172", "click 300 166", "key escape", "key escape", "tick 30", "hud");
        assertTrue(out.contains("recording session part 1: 0:01, 0 entities followed"), out);
        assertTrue(Files.readString(dir.resolve("config/zenlero.json")).contains("\"recordSessions\": true"));
    }

    @Test
    void theLibraryListsLoadsAndDeletes() throws Exception {
        saveFight("t");
        Path replays = dir.resolve("zenlero/replays");
        // A file with another magic, and one of a newer format, are refused.
        for (int[] head : new int[][] {{0x12345678, 9}, {0x4D434C52, 10}}) {
            try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(
                    Files.newOutputStream(replays.resolve(head[1] == 9 ? "magic.mclr" : "future.mclr"))))) {
                out.writeInt(head[0]);
                out.writeByte(head[1]);
                out.writeInt(2);
                out.writeBytes("{}");
            }
        }
        assertNull(Replay.load("magic"));
        assertNull(Replay.load("future"));
        assertEquals(List.of("t"), Replay.list().stream().map(Replay.Entry::name).toList());
        Replay back = Replay.load("t");
        assertEquals(4, back.hits.size());
        assertEquals("your hit 2.90", back.hits.get(0).text());
        assertEquals(Replay.K_W | Replay.K_ATTACK | 1 << Replay.K_LEFT_SHIFT, back.keys[10]);
        // A hit of theirs on your shield didn't land, so the list leaves it out as it does yours.
        back.hits.add(new Replay.Hit(120, 1, 2.9, false, false, 0, false, "blocked by your shield", false, 0, 0, 0, "block", null, null));
        back.save("t");
        // The screen lists it, and a second click on Delete removes it.
        String out = Start.run(dir, "key k", REPLAYS, "screen", DELETE, "screen", DELETE, "screen");
        assertTrue(out.contains("Replays (1,") && out.contains("vs Rival") && out.contains(" · hits 2/2 · "), out);
        assertTrue(out.contains("Sure?"), out);
        assertTrue(out.contains("No replays yet"), out);
        assertEquals(List.of(), saved("t."));
    }

    @Test
    void watchingPlaysTheRecordingUnderTheReplayKeys() throws Exception {
        saveFight("t");
        String out = Start.run(dir, "key k", REPLAYS, WATCH, "tick 20", "hud",
                // A click pauses; seek, speed and camera answer their keys.
                "attack", "hud", "key right", "key right", "hud", "key up", "hud", "key c", "hud", "key y",
                // The next hit: playback stops on it with its caption.
                "key period", "hud");
        assertTrue(out.contains("Replay · Player vs Rival"), out);
        assertTrue(out.contains("1.0 s of 10.0 s · 1.0x\n"), out);
        assertTrue(out.contains("1.0 s of 10.0 s · 1.0x · paused"), out);
        assertTrue(out.contains("1.1 s of 10.0 s · 1.0x · paused"), out);
        assertTrue(out.contains("1.1 s of 10.0 s · 2.0x · paused"), out);
        assertTrue(out.contains("Camera: following Player"), out);
        assertTrue(out.contains("Action camera o"), out);
        assertTrue(out.contains("2.0 s of 10.0 s · 2.0x · paused"), out);
        assertTrue(out.contains("your hit 2.90"), out);
        // The recorded keys: a click every half second is 2 CPS.
        assertTrue(out.contains("2 CPS"), out);
        // The puppets stand where frame 40 put them; your own arena body is not drawn.
        assertEquals(4.0, at(2147483636)[0], 1e-3);
        assertEquals(2.0, at(2147483635)[1], 1e-3);
        Object dispatcher = mc().getClass().getMethod("getEntityRenderDispatcher").invoke(mc());
        Object frustum = Start.loaded("net.minecraft.client.renderer.culling.Frustum").getConstructor().newInstance();
        var shouldRender = dispatcher.getClass().getMethod("shouldRender", Start.loaded("net.minecraft.world.entity.Entity"),
                frustum.getClass(), double.class, double.class, double.class);
        assertEquals(false, shouldRender.invoke(dispatcher, mc().getClass().getField("player").get(mc()), frustum, 0, 0, 0));
    }

    @Test
    void reviewGoesOverTheWorstMoments() throws Exception {
        saveFight("t");
        String out = Start.run(dir, "key k", REPLAYS, REVIEW, "tick 2", "hud", "key r", "hud");
        assertTrue(out.contains("0.25x"), out);
        assertTrue(out.contains("Review 1/2 · Their combo started (2 hits): they hit straight back through your hit"), out);
        assertTrue(out.contains("Review stopped"), out);
    }
}
