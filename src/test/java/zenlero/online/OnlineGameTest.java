package zenlero.online;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stand.online.OnlineService;
import zenlero.Start;

/** The game's side of ZenleRo online through the start; the friend is a raw socket and link. */
class OnlineGameTest {
    @TempDir Path dir;

    @Test void theFriendsKeyOpensAndClosesTheScreen() throws Exception {
        String out = Start.run(dir, "key o", "screen", "key o", "screen", "quit");
        int shown = out.indexOf("ZenleRo online isn't open yet.");
        assertTrue(shown > 0 && out.indexOf("[screen] none", shown) > 0, out);
    }

    @Test void aSparRoundAgainstAFriend() throws Exception {
        OnlineTest.service = OnlineService.start(0, null);
        System.setProperty("zenlero.onlineUrl", OnlineTest.service.url());
        System.setProperty("zenlero.onlineDev", "true");
        Lines game = new Lines();
        ExecutorService start = Executors.newSingleThreadExecutor();
        Future<String> run = start.submit(() -> Start.run(dir, game));
        try {
            act(game, "key o", "click 171 190", "tick");
            OnlineTest.Peer fred = new OnlineTest.Peer("Fred");
            fred.connect();
            long end = System.currentTimeMillis() + 20_000;
            while (!"ok".equals(fred.ask("t", "friend_add", "name", "Player").get("t").getAsString())) {
                assertTrue(System.currentTimeMillis() < end, "the game never signed in");
                Thread.sleep(100);
            }
            // The request comes in on the socket's thread, and the game takes it in at its next tick:
            // while the game waits for its next line, it stays out.
            game.idle();
            Thread.sleep(500);
            assertTrue(online("requestsIn").isEmpty());
            tickUntil(game, () -> !online("requestsIn").isEmpty());
            act(game, "click 125 75");
            String me = fred.await("friend_added").get("uuid").getAsString();

            fred.ask("t", "spar_invite", "to", me, "rules", "modern", "drill", "duel", "firstTo", 1);
            tickUntil(game, () -> !online("invites").isEmpty());
            act(game, "click 125 75");
            String id = fred.await("spar_start").get("id").getAsString();
            SparLink his = SparLink.start(OnlineTest.service.url(), fred.token, id, true, false,
                    d -> fred.send("t", "signal", "id", id, "data", d), null);
            fred.signals = his::onSignal;
            tickUntil(game, his::up);
            his.sendReliable(bytes("{\"t\":\"hello\",\"place\":\"colosseum\",\"kit\":{}}"));
            tickUntil(game, OnlineGameTest::sparring);
            // After the freeze Fred falls: the round, and with it the spar, is the game's.
            act(game, "tick 45");
            his.sendReliable(bytes("{\"t\":\"round\"}"));
            tickUntil(game, () -> !sparring());
            boolean[] bye = {false};
            tickUntil(game, () -> {
                for (SparLink.Msg m; (m = his.poll()) != null; ) bye[0] |= new String(m.data, StandardCharsets.UTF_8).contains("bye");
                return bye[0];
            });
            his.close("done");
            // Fred removes you while you type to him: no hidden field keeps the focus, so the
            // Friends key closes the screen. Then he is your friend again.
            act(game, "key o", "click 300 197", "type hi");
            fred.ask("t", "friend_remove", "uuid", me);
            tickUntil(game, () -> online("friends").isEmpty());
            act(game, "key o");
            game.idle();
            Object mc = Start.loaded("net.minecraft.client.Minecraft").getMethod("getInstance").invoke(null);
            Object gui = mc.getClass().getField("gui").get(mc);
            assertNull(gui.getClass().getMethod("screen").invoke(gui));
            fred.ask("t", "friend_add", "name", "Player");
            tickUntil(game, () -> !online("requestsIn").isEmpty());
            act(game, "key o", "click 125 75", "key escape");
            fred.await("friend_added");
            // On a server no invite is sent, and one isn't accepted: the game says why and leaves it open.
            act(game, "connect Srv mc.example.net", "key o", "screen");
            fred.ask("t", "spar_invite", "to", me, "rules", "modern", "drill", "duel", "firstTo", 1);
            tickUntil(game, () -> !online("invites").isEmpty());
            act(game, "click 125 75", "screen");
            game.idle();
            assertTrue(!online("invites").isEmpty());
            // Fred blocked from his chat, then unblocked on his row in the list.
            act(game, "key escape", "key o", "click 335 56", "click 130 146");
            tickUntil(game, () -> !online("blocked").isEmpty());
            act(game, "screen", "click 130 94");
            tickUntil(game, () -> online("blocked").isEmpty());
            // Delete data: online goes off (the open invite with it), and the screen says so.
            act(game, "click 360 224", "click 130 146");
            tickUntil(game, () -> online("invites").isEmpty());
            act(game, "screen", "quit");
            String out = run.get();
            assertTrue(out.contains("[chat] §bZenleRo§r: spar with Fred, first to 1."), out);
            assertTrue(out.contains("§aWon §f1-0") && out.contains("spar with Fred"), out);
            assertTrue(out.contains("Can't spar here: Leave") && out.contains("the server first.") && !out.contains("first.."), out);
            assertTrue(out.contains("blocked\n  119,94  Unblock") && out.contains("Deleted. ZenleRo online is off."), out);
        } finally {
            act(game, "quit");
            start.shutdown();
            Start.loaded("zenlero.online.Online").getMethod("stop").invoke(null);
            OnlineTest.service.close();
            System.clearProperty("zenlero.onlineUrl");
            System.clearProperty("zenlero.onlineDev");
        }
    }

    /** The game's input: lines the test hands it, and a wait until it has run them all. */
    static final class Lines extends BufferedReader {
        private final ArrayDeque<String> lines = new ArrayDeque<>();
        private boolean waiting;

        Lines() { super(Reader.nullReader()); }

        @Override public synchronized String readLine() throws IOException {
            waiting = true;
            notifyAll();
            try {
                while (lines.isEmpty()) wait();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            waiting = false;
            return lines.poll();
        }

        synchronized void add(String line) {
            lines.add(line);
            notifyAll();
        }

        /** Waits until the game has run every line and waits for the next. */
        synchronized void idle() throws InterruptedException {
            long end = System.currentTimeMillis() + 20_000;
            while (!(waiting && lines.isEmpty())) {
                assertTrue(System.currentTimeMillis() < end, "the game is still busy");
                wait(100);
            }
        }
    }

    static void act(Lines game, String... lines) {
        for (String l : lines) game.add(l);
    }

    /** Ticks the game until the condition holds, for up to 20 s. */
    static void tickUntil(Lines game, Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!c.call()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            act(game, "tick");
            game.idle();
            Thread.sleep(20);
        }
    }

    /** A map of the game's Online cache, as the running program has it. */
    static Map<?, ?> online(String field) throws Exception {
        return (Map<?, ?>) Start.loaded("zenlero.online.Online").getField(field).get(null);
    }

    static boolean sparring() throws Exception {
        return (Boolean) Start.loaded("zenlero.arena.Arena").getMethod("sparring").invoke(null);
    }

    static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }
}
