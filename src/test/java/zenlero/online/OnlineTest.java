/*
 * Drives the static Online client through ordered steps against an OnlineService on loopback:
 * sign-in, friends and presence, chat and the offline inbox, reconnecting after a restart, spar
 * invites, a spar link over the relay, blocking, and account deletion; SparCrypto is checked on
 * its own with no service. Every Online call and check runs on the single GAME thread through
 * game, until and reply, and ME posts Online's callbacks to that same thread, so test code and
 * client never touch Online's state at once. The friend is a Peer that signs in over HTTP and
 * keeps its socket frames until ask or await takes them. The steps share service, data, fred and
 * sparId, so each one relies on the state the one before it left.
 */
package zenlero.online;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stand.online.OnlineService;

/**
 * Online against the stand-in service on loopback. Online is static, so "Me" is Online itself and
 * the friend "Fred" is a second account over a raw Ws. The steps build on each other.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OnlineTest {
    /**
     * The file the service keeps its accounts in; step 3 reads it to see the inbox acknowledged,
     * and step 4 restarts the service on it.
     */
    static Path data;
    static OnlineService service;
    /**
     * Stands for the game thread: one thread, so queued tasks run strictly one after another.
     */
    static final ExecutorService GAME = Executors.newSingleThreadExecutor();
    /**
     * Each server id the client asks ME to join, in order; step 1 checks the first one.
     */
    static final List<String> joined = new ArrayList<>();
    /**
     * Each spar message the client hands to Online.spar, kept as its type and its JSON text.
     */
    static final List<String[]> sparEvents = new ArrayList<>();
    static Peer fred = new Peer("Fred");
    /**
     * Set when step 5's invite is accepted; step 6 opens the link on it.
     */
    static String sparId;

    /**
     * The platform Online.start is given: it records joins, queues every posted task on GAME, and
     * drops log lines.
     */
    static final Online.Platform ME = new Online.Platform() {
        @Override public String name() { return "Me"; }
        @Override public void join(String serverId) { joined.add(serverId); }
        @Override public void post(Runnable r) { GAME.execute(r); }
        @Override public void log(String line) {}
    };

    @BeforeAll static void up() throws Exception {
        data = Files.createTempFile("online", ".json");
        // Only the unique path is wanted, so the file is deleted and does not exist when the
        // service starts.
        Files.delete(data);
        // Port 0 lets the service pick a free port; url() reports it, and step 4 parses it back
        // out.
        service = OnlineService.start(0, data);
        // Step 6 replaces this hook to route signals to its link.
        Online.spar = (t, m) -> sparEvents.add(new String[] {t, m.toString()});
    }

    @AfterAll static void down() {
        // The properties go first, so a step that failed with the service down leaves no trace.
        System.clearProperty("zenlero.onlineUrl");
        System.clearProperty("zenlero.onlineDev");
        service.close();
    }

    @Test @Order(1) void signsIn() throws Exception {
        // No URL: online isn't open.
        game(() -> { Online.start(ME); return null; });
        // With no URL property set, start fails at once on the game thread, so the state can be
        // read straight after.
        assertEquals(Online.State.FAILED, Online.state());
        assertEquals("ZenleRo online isn't open yet", Online.problem());
        // Without dev sign-in the game joins with the challenge's SHA-1, and the service can't check it.
        System.setProperty("zenlero.onlineUrl", service.url() + "/");
        game(() -> { Online.start(ME); return null; });
        until(() -> Online.state() == Online.State.FAILED);
        assertTrue(Online.problem().startsWith("Mojang didn't confirm your account"), Online.problem());
        // A string of 40 lowercase hex digits, the length of a SHA-1 written in hex.
        assertTrue(joined.get(0).matches("[0-9a-f]{40}"), joined.get(0));
        System.setProperty("zenlero.onlineDev", "true");
        // Stop and start run as one task, so no check can run between them.
        game(() -> { Online.stop(); Online.start(ME); return null; });
        until(Online::connected);
        // The name arrives after the connection, so it gets its own wait.
        until(() -> "Me".equals(Online.myName));
        // Fred signs in only once Me is connected; connect waits for his welcome and takes his
        // uuid from it.
        fred.connect();
    }

    @Test @Order(2) void friendsAndPresence() throws Exception {
        // The request uses "fred" in lowercase; the reply carries the account's own spelling,
        // "Fred".
        JsonObject r = reply(done -> Online.addFriend("fred", done));
        assertEquals("Fred", r.get("name").getAsString());
        until(() -> Online.requestsOut.containsValue("Fred"));
        assertEquals(Online.myUuid, fred.await("friend_request").get("uuid").getAsString());
        assertEquals("ok", fred.ask("t", "friend_accept", "uuid", Online.myUuid).get("t").getAsString());
        // Fred's acceptance must move him out of requestsOut and into friends.
        until(() -> Online.friends.containsKey(fred.uuid) && Online.requestsOut.isEmpty());
        fred.ask("t", "status", "s", json("state", "arena", "mc", "1.21"));
        // describe turns Fred's state and version into text, here "In the arena (1.21)".
        until(() -> Online.describe(Online.friends.get(fred.uuid)).equals("In the arena (1.21)"));
        // Our own status: a private server address is never shared.
        game(() -> { Online.status("server", "1.21", "192.168.1.5:25565"); return null; });
        JsonObject p = fred.await("presence").getAsJsonObject("p");
        assertEquals("server", p.get("state").getAsString());
        // The presence Fred receives says online and carries no server key.
        assertTrue(p.get("online").getAsBoolean() && !p.has("server"), p.toString());
    }

    @Test @Order(3) void chatBothWaysAndTheInbox() throws Exception {
        assertEquals("ok", reply(done -> Online.chat(fred.uuid, "hi Fred", done)).get("t").getAsString());
        // The sent line is in the local history as soon as the reply has come.
        assertEquals("hi Fred", game(() -> Online.chatWith(fred.uuid).get(0).text));
        JsonObject c = fred.await("chat");
        assertEquals(Online.myUuid, c.get("from").getAsString());
        assertEquals("hi Fred", c.get("text").getAsString());
        fred.ask("t", "chat", "to", Online.myUuid, "text", "hi Me");
        // Fred's message counts as one unread and makes the history two lines long.
        until(() -> Online.unread.getOrDefault(fred.uuid, 0) == 1 && Online.chatWith(fred.uuid).size() == 2);
        // Sent while we're off: it comes in the welcome, once.
        game(() -> { Online.stop(); return null; });
        // Waits until Fred has seen Me go offline, so the service stores his next chat instead of
        // delivering it.
        until(() -> fred.frames().contains("\"online\":false"));
        fred.ask("t", "chat", "to", Online.myUuid, "text", "while away");
        game(() -> { Online.start(ME); return null; });
        until(() -> Online.chatWith(fred.uuid).size() == 3
                && Online.notices.stream().anyMatch(n -> n.text.equals("1 message while you were away")));
        assertEquals("while away", game(() -> Online.chatWith(fred.uuid).get(2).text));
        // The welcome's ack goes out: the service keeps no inbox for us.
        until(() -> !Files.readString(data).contains("while away"));
    }

    @Test @Order(4) void reconnectsAfterTheServiceRestarts() throws Exception {
        int port = Integer.parseInt(service.url().replaceAll(".*:", ""));
        service.close();
        try {
            until(() -> Online.state() == Online.State.RETRYING);
        } finally {
            // This runs even if the wait fails, and it reuses the same port and file, so the URL
            // property stays valid and the friends reload for later steps.
            service = OnlineService.start(port, data);
        }
        // The old token is unknown now: 401, a fresh sign-in, and the friends came back from the file.
        until(Online::connected);
        until(() -> Online.friends.containsKey(fred.uuid));
        // Fred's socket went down with the old service, so he signs in again.
        fred.connect();
        // The inbox was acknowledged, so the welcome brought nothing twice.
        assertEquals(3, game(() -> Online.chatWith(fred.uuid).size()));
    }

    @Test @Order(5) void sparInvites() throws Exception {
        // Declined.
        String id = reply(done -> Online.sparInvite(fred.uuid, "modern", "duel", 3, done)).get("id").getAsString();
        // sentTo records the outgoing invite until an answer or a cancel clears it.
        assertNotNull(game(() -> Online.sentTo(fred.uuid)));
        JsonObject in = fred.await("spar_invite");
        assertEquals(3, in.get("firstTo").getAsInt());
        // The service gives an invite 120 seconds, the value restored below.
        assertEquals(120, in.get("seconds").getAsInt());
        fred.ask("t", "spar_answer", "id", id, "accept", false);
        until(() -> Online.sentTo(fred.uuid) == null
                && Online.notices.stream().anyMatch(n -> n.text.equals("declined the spar")));
        // Taken back.
        id = reply(done -> Online.sparInvite(fred.uuid, "modern", "duel", 0, done)).get("id").getAsString();
        String taken = id;
        game(() -> { Online.sparUninvite(taken); return null; });
        assertEquals(id, fred.await("spar_cancel").get("id").getAsString());
        // Expired.
        service.inviteSeconds = 1;
        id = fred.ask("t", "spar_invite", "to", Online.myUuid, "rules", "1.8", "firstTo", 5).get("id").getAsString();
        until(() -> Online.inviteFrom(fred.uuid) != null);
        Thread.sleep(1100);
        // The client drops the expired invite on its own, and the service refuses the late answer
        // with its message.
        assertNull(game(() -> Online.inviteFrom(fred.uuid)));
        String late = id;
        assertEquals("That invite has expired.",
                reply(done -> Online.sparAnswer(late, true, false, done)).get("msg").getAsString());
        // Restored so the accepted invite below cannot expire during the test.
        service.inviteSeconds = 120;
        // Accepted: both get spar_start, the inviter hosts.
        sparId = fred.ask("t", "spar_invite", "to", Online.myUuid, "rules", "1.8", "firstTo", 25).get("id").getAsString();
        // Fred asked for first to 25 and the notice says 20, so a count above 20 comes out as 20.
        until(() -> Online.notices.stream().anyMatch(n -> n.text.equals("invites you to a 1v1 spar (1.8 rules, first to 20)")));
        assertEquals("ok", reply(done -> Online.sparAnswer(sparId, true, true, done)).get("t").getAsString());
        JsonObject start = fred.await("spar_start");
        // Fred, the inviter, is told he hosts and that the link is not direct.
        assertTrue(start.get("host").getAsBoolean() && !start.get("direct").getAsBoolean(), start.toString());
        until(() -> sparEvents.stream().anyMatch(e -> e[0].equals("spar_start") && e[1].contains("\"host\":false")));
    }

    @Test @Order(6) void theLinkCarriesFramesOverTheRelay() throws Exception {
        AtomicReference<SparLink> mine = new AtomicReference<>();
        // Signals go to Me's link only once it exists; any that arrive before it is set are
        // dropped. The AtomicReference lets this lambda see a link created after it.
        Online.spar = (t, m) -> { if (t.equals("signal") && mine.get() != null) mine.get().onSignal(Online.str(m, "data")); };
        mine.set(game(() -> Online.sparLink(sparId, false, false, null)));
        // Fred's link sends its signals as "signal" frames, and Peer.text hands the ones it
        // receives back through fred.signals.
        SparLink his = SparLink.start(service.url(), fred.token, sparId, true, false,
                d -> fred.send("t", "signal", "id", sparId, "data", d), null);
        fred.signals = his::onSignal;
        SparLink me = mine.get();
        until(() -> me.up() && his.up() && me.describe().startsWith("Relay "));
        // Both ends derive the same keys, so the fingerprints agree.
        assertEquals(me.fingerprint(), his.fingerprint());
        for (String s : new String[] {"r1", "r2", "r3"}) his.sendReliable(bytes(s));
        his.send(bytes("plain"));
        List<String> got = take(me, 4);
        // Only the reliable frames are checked for order; "plain" only has to arrive somewhere
        // among the four.
        assertEquals(List.of("r1", "r2", "r3"), got.stream().filter(s -> s.startsWith("r")).toList());
        assertTrue(got.contains("plain"), got.toString());

        // A stranger's frame on Fred's relay seat is dropped; what went to it is resent once Fred's
        // link takes the seat back, in order.
        Ws seat = Ws.connect(service.url().replaceFirst("^http", "ws") + "/v1/relay/" + sparId,
                Map.of("Authorization", "Bearer " + fred.token), fred, 5000, 60000);
        // A 40-byte frame, zero except for its first byte, sent from a second socket holding
        // Fred's relay seat; Me's link counts it as bad.
        byte[] junk = new byte[40];
        junk[0] = 1;
        seat.sendBinary(junk);
        until(() -> me.stats().contains("bad 1"));
        // These go out while the stranger holds the seat, and they reach Fred's link only after it
        // takes the seat back.
        me.sendReliable(bytes("m1"));
        me.sendReliable(bytes("m2"));
        assertEquals(List.of("m1", "m2"), take(his, 2));
        // Some frames must have been resent for m1 and m2 to arrive.
        assertTrue(!me.stats().contains("resent 0"), me.stats());
        seat.close(1000, "bye");
        me.close("done");
        his.close("done");
        assertEquals("Closed", me.describe());
    }

    @Test @Order(7) void privacyBlockAndReport() throws Exception {
        // A third argument of false ends with allowChat turned off, and the service then refuses
        // Fred's chat with a message naming Me.
        game(() -> { Online.settings(null, null, false); return null; });
        until(() -> !Online.allowChat);
        assertEquals("Me has chat turned off.", fred.ask("t", "chat", "to", Online.myUuid, "text", "hey").get("msg").getAsString());
        assertEquals("ok", reply(done -> Online.report(fred.uuid, "reported from the friends screen", done)).get("t").getAsString());
        game(() -> { Online.block(fred.uuid, "Fred"); return null; });
        // Blocking also ends the friendship, on Fred's side as well.
        until(() -> Online.blocked.containsKey(fred.uuid) && !Online.friends.containsKey(fred.uuid));
        assertEquals(Online.myUuid, fred.await("friend_removed").get("uuid").getAsString());
        // Once no longer friends, Fred is refused for a different reason.
        assertEquals("You can only message friends.",
                fred.ask("t", "chat", "to", Online.myUuid, "text", "hey").get("msg").getAsString());
        game(() -> { Online.unblock(fred.uuid); return null; });
        until(() -> Online.blocked.isEmpty());
    }

    @Test @Order(8) void deletesTheAccount() throws Exception {
        // The result starts at "pending", so null can only mean the callback ran with null, which
        // is what success gives here.
        AtomicReference<String> result = new AtomicReference<>("pending");
        game(() -> { Online.deleteAccount(result::set); return null; });
        until(() -> result.get() == null);
        assertEquals(Online.State.OFF, Online.state());
        // The service no longer knows the name "Me".
        assertTrue(fred.ask("t", "friend_add", "name", "Me").get("msg").getAsString().contains("isn't on ZenleRo online"));
    }

    @Test void sealingAndKeys() throws Exception {
        SparCrypto host = new SparCrypto(), guest = new SparCrypto();
        // Each side derives from the other's public key with the same link id and opposite roles.
        host.derive(guest.publicKey(), "spar1", true);
        guest.derive(host.publicKey(), "spar1", false);
        assertEquals(host.fingerprint(), guest.fingerprint());
        byte[] wire = host.seal(bytes("hello"));
        assertArrayEquals(bytes("hello"), guest.open(wire));
        // A sealed frame opens only for the peer; the side that sealed it gets null.
        assertNull(host.open(host.seal(bytes("own"))), "our own frame is sealed for the peer");
        // Flipping one bit of the last byte makes open return null.
        wire[wire.length - 1] ^= 1;
        assertNull(guest.open(wire), "tampered");
        assertNull(guest.open(new byte[5]), "short");
        // Another link id gives other keys.
        SparCrypto other = new SparCrypto();
        other.derive(host.publicKey(), "spar2", false);
        assertNull(other.open(host.seal(bytes("x"))));
        try {
            // derive must throw for a string that is not a valid key.
            new SparCrypto().derive("bm90IGEga2V5", "spar1", true);
            fail("a bad key is refused");
        } catch (Exception expected) {
        }
    }

    // ----- helpers -----

    /** A second account over a raw socket: frames are kept until a test takes them. */
    static final class Peer implements Ws.Listener {
        final String name;
        String token, uuid;
        Ws ws;
        /**
         * Counter for ask; each request gets the next number, starting at 1.
         */
        int n;
        /**
         * Guarded by its own monitor: text adds to it on the socket's thread, and await removes
         * from it on the test thread.
         */
        final List<JsonObject> frames = new ArrayList<>();
        /**
         * Volatile because the test thread sets it and the socket thread reads it; by default it
         * drops signals.
         */
        volatile Consumer<String> signals = d -> {};

        Peer(String name) { this.name = name; }

        void connect() throws Exception {
            JsonObject login = json("name", name, "dev", true);
            token = Http.send("POST", service.url() + "/v1/auth/login", login, null).body.get("token").getAsString();
            // Frames from an earlier socket are cleared first, so an old welcome can't be taken
            // for the new one.
            synchronized (frames) { frames.clear(); }
            ws = Ws.connect(service.url().replaceFirst("^http", "ws") + "/v1/ws",
                    Map.of("Authorization", "Bearer " + token), this, 5000, 60000);
            uuid = await("welcome").getAsJsonObject("you").get("uuid").getAsString();
        }

        @Override public void text(String m) {
            JsonObject o = JsonParser.parseString(m).getAsJsonObject();
            // Signal frames bypass the list and go straight to the consumer.
            if ("signal".equals(Online.str(o, "t"))) signals.accept(Online.str(o, "data"));
            else synchronized (frames) { frames.add(o); frames.notifyAll(); }
        }
        @Override public void binary(byte[] data) {}
        @Override public void closed(int code, String reason) {}

        String frames() { synchronized (frames) { return frames.toString(); } }

        void send(Object... kv) {
            // Exceptions are wrapped so the method can be called from lambdas.
            try { ws.sendText(json(kv).toString()); } catch (Exception e) { throw new RuntimeException(e); }
        }

        /** Sends with a number and waits for the reply to it. */
        JsonObject ask(Object... kv) throws Exception {
            JsonObject m = json(kv);
            int k = ++n;
            m.addProperty("n", k);
            ws.sendText(m.toString());
            // The reply is found by its echoed "n", not by its type.
            return await(o -> o.has("n") && o.get("n").getAsInt() == k);
        }

        JsonObject await(String t) throws Exception {
            return await(o -> t.equals(Online.str(o, "t")));
        }

        JsonObject await(java.util.function.Predicate<JsonObject> which) throws Exception {
            long end = System.currentTimeMillis() + 10_000;
            synchronized (frames) {
                while (true) {
                    // Scans oldest first and removes the first match, so each frame is taken only
                    // once.
                    for (JsonObject o : frames) if (which.test(o)) { frames.remove(o); return o; }
                    if (System.currentTimeMillis() > end) throw new AssertionError("no such frame in " + frames);
                    // wait releases the lock, letting text add frames meanwhile; the loop gives up
                    // after 10 seconds and lists what it had.
                    frames.wait(50);
                }
            }
        }
    }

    /**
     * Builds an object from name/value pairs, e.g. json("name","Fred","dev",true) gives
     * {"name":"Fred","dev":true}; a value of any other type fails the String cast, and an odd
     * count runs off the array.
     */
    static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonObject j) o.add((String) kv[i], j);
            else if (v instanceof Boolean b) o.addProperty((String) kv[i], b);
            else if (v instanceof Number x) o.addProperty((String) kv[i], x);
            else o.addProperty((String) kv[i], (String) v);
        }
        return o;
    }

    /** Runs a request of Online's on the game thread and waits for its reply. */
    static JsonObject reply(Consumer<Consumer<JsonObject>> request) throws Exception {
        AtomicReference<JsonObject> r = new AtomicReference<>();
        // The request gets a setter for its reply, then the holder is polled on the game thread
        // until the reply is set; a reply of null would time out.
        game(() -> { request.accept(r::set); return null; });
        until(() -> r.get() != null);
        return r.get();
    }

    static <T> T game(Callable<T> c) throws Exception {
        // Blocks until the task has run; an exception thrown inside comes back wrapped in
        // ExecutionException.
        return GAME.submit(c).get();
    }

    /** Waits up to 20 s for the condition, checked on the game thread. */
    static void until(Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        // Checks every 20 ms; the timeout message reads Online's state off the game thread only to
        // describe the failure.
        while (!game(c)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; online " + Online.state() + " " + Online.problem());
            Thread.sleep(20);
        }
    }

    static List<String> take(SparLink l, int count) throws Exception {
        List<String> got = new ArrayList<>();
        until(() -> {
            // Drains everything that has arrived, so the list can hold more than count.
            for (SparLink.Msg m; (m = l.poll()) != null; ) got.add(new String(m.data, StandardCharsets.UTF_8));
            return got.size() >= count;
        });
        return got;
    }

    static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }
}
