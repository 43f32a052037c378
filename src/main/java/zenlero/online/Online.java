package zenlero.online;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * ZenleRo online: the whole friends platform in one class. Add and accept friends,
 * see who is online and what they are doing, send a friend a 1v1 spar challenge,
 * and chat with friends. Its network code stays dormant until start() runs.
 *
 * This class owns the connection, reconnection, sign-in and the state cache. It
 * touches no GUI type: everything the screens need is one of the public fields,
 * and version is bumped whenever it changes.
 */
public final class Online {
    /**
     * This class holds only static members and is never instantiated.
     */
    private Online() {}

    /** Protocol generation. */
    public static final int PROTO = 1;
    public static final String DEFAULT_URL = "";

    /** What the embedding program provides: game-thread posting, logging, the Mojang join. */
    public interface Platform {
        String name();
        /** Proves the account to the session server for the given server id. */
        void join(String serverId) throws Exception;
        /** Runs the callback on the game thread: game state is only touched there. */
        void post(Runnable gameThreadWork);
        void log(String line);
    }

    public enum State { OFF, CONNECTING, ONLINE, RETRYING, FAILED }

    private static Platform platform;
    /**
     * The worker thread and the game thread both read these fields, so they are volatile.
     */
    private static volatile State state = State.OFF;
    private static volatile String problem = "";
    private static volatile boolean wanted;
    private static Thread thread;
    private static volatile Ws ws;
    private static volatile String token;
    private static volatile long tokenUntil;

    /** One sender for every outgoing frame, so frames never interleave: all sends funnel through this single thread. */
    private static final java.util.concurrent.ExecutorService SENDER =
            java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "ZenleRo online send");
                t.setDaemon(true);
                return t;
            });

    @FunctionalInterface
    public interface SparListener { void event(String type, JsonObject payload); }

    /** Receives spar events, if set. */
    public static SparListener spar;

    public static String url() {
        String overridden = System.getProperty("zenlero.onlineUrl", "");
        return overridden.endsWith("/") ? overridden.substring(0, overridden.length() - 1) : overridden;
    }

    /** True when this build can do online at all. */
    public static boolean available() { return !url().isEmpty(); }

    /** Dev mode signs in without the Mojang join check; selected by the zenlero.onlineDev property. */
    private static boolean dev() { return Boolean.getBoolean("zenlero.onlineDev"); }

    public static State state() { return state; }
    public static String problem() { return problem; }
    public static boolean connected() { return state == State.ONLINE; }

    // ----- lifecycle -----

    /** Starts the connection loop. No-op if it is already running. */
    public static synchronized void start(Platform p) {
        platform = p;
        // platform is replaced even when the loop is already running.
        if (wanted && thread != null && thread.isAlive()) return;
        if (!available()) {
            state = State.FAILED;
            problem = "ZenleRo online isn't open yet";
            version++;
            return;
        }
        wanted = true;
        state = State.CONNECTING;
        problem = "";
        version++;
        thread = new Thread(Online::run, "ZenleRo online");
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops for good: closes the socket, forgets everything locally. */
    public static synchronized void stop() {
        wanted = false;
        Ws w = ws;
        // 1000 is the WebSocket normal-closure code. The close makes closed() count down the
        // latch, and the interrupt wakes a backoff sleep.
        if (w != null) w.close(1000, "bye");
        if (thread != null) thread.interrupt();
        thread = null;
        state = State.OFF;
        problem = "";
        // Chat history, unread counts, notices and maxInbox are not cleared here. Friends,
        // requests, invites and pending callbacks are.
        clearState();
    }

    private static void clearState() {
        friends.clear();
        requestsIn.clear();
        requestsOut.clear();
        blocked.clear();
        invites.clear();
        sent.clear();
        callbacks.clear();
        version++;
    }

    private static void run() {
        int backoff = 5;
        while (wanted) {
            try {
                state = State.CONNECTING;
                bump();
                // The token is renewed before it runs out, not after. With "hours" = 24,
                // tokenUntil is now + 86,400,000 ms, and sign-in runs again once fewer than 60,000
                // ms of that remain.
                if (token == null || System.currentTimeMillis() > tokenUntil - 60_000) signIn();
                CountDownLatch dead = new CountDownLatch(1);
                // The close code starts at 1006 so that a heartbeat send failure, which leaves the
                // loop without a closed() callback, never looks like the terminal 4003 and leads
                // to a retry. The one-element arrays let the anonymous listener write results back
                // to this thread.
                int[] code = {1006};
                String[] why = {""};
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                Ws opened = Ws.connect(url().replaceFirst("^http", "ws") + "/v1/ws", headers,
                        new Ws.Listener() {
                            @Override public void text(String m) { received(m); }
                            @Override public void binary(byte[] b) {}
                            // Set as the socket opens, before the welcome is handled, so what it
                            // sends (the inbox ack) isn't dropped.
                            @Override public void opened(Ws w) { ws = w; state = State.ONLINE; }
                            @Override public void closed(int c, String r) {
                                code[0] = c;
                                why[0] = r;
                                dead.countDown();
                            }
                        }, 10_000, 75_000);
                ws = opened;
                state = State.ONLINE;
                problem = "";
                backoff = 5;
                bump();
                // App-level heartbeat every 30 seconds until the socket closes.
                while (!dead.await(30, TimeUnit.SECONDS)) {
                    try { opened.sendText("{\"t\":\"ping\"}"); }
                    catch (IOException e) { break; }
                }
                ws = null;
                if (!wanted) break;
                // 4003 is the only close code that stops the loop for good. Every other code goes
                // to RETRYING.
                if (code[0] == 4003) { // terminal close: no reconnect
                    fail("disconnected: " + why[0]);
                    break;
                }
                state = State.RETRYING;
                problem = "connection lost";
                bump();
            } catch (Ws.HttpStatus e) {
                if (e.status == 401) { token = null; backoff = 2; } // sign in again soon
                else if (e.status == 403) { fail("this account is banned from ZenleRo online"); break; }
                state = State.RETRYING;
                problem = "the service answered " + e.status;
                bump();
            } catch (SignInFailed e) {
                fail(e.getMessage());
                break;
            } catch (InterruptedException e) {
                break; // stop() woke us
            } catch (Exception e) {
                state = State.RETRYING;
                problem = "can't reach ZenleRo online (" + e.getClass().getSimpleName() + ")";
                bump();
                log("online: " + e);
            }
            if (!wanted) break;
            try { Thread.sleep(backoff * 1000L); } catch (InterruptedException e) { break; }
            // Backoff doubles up to 60 s. Failures in a row wait 5, 10, 20, 40, 60, 60... seconds.
            // A successful connect resets it to 5, and a 401 sets it to 2 so the fresh sign-in
            // comes quickly.
            backoff = Math.min(60, backoff * 2);
        }
        ws = null;
        // FAILED is kept on exit so the screens can still show why. Every other exit ends in OFF.
        if (state != State.FAILED) state = State.OFF;
        bump();
    }

    private static void fail(String msg) {
        state = State.FAILED;
        problem = msg;
        wanted = false;
        bump();
    }

    /**
     * version belongs to the game-thread cache, so the worker thread never touches it directly and
     * posts the increment instead.
     */
    private static void bump() {
        Platform p = platform;
        if (p != null) p.post(() -> version++);
    }

    private static void log(String msg) {
        Platform p = platform;
        if (p != null) p.log(msg);
    }

    static final class SignInFailed extends Exception { SignInFailed(String m) { super(m); } }

    // ----- auth -----

    /** Full sign-in: challenge, Mojang join (skipped in dev mode), login. */
    private static void signIn() throws Exception {
        String name = platform.name();
        Http.Answer c = Http.send("POST", url() + "/v1/auth/challenge", new JsonObject(), null);
        if (c.status != 200 || c.body == null || !c.body.has("challenge"))
            throw new IOException("challenge: " + c.error());
        String challenge = c.body.get("challenge").getAsString();
        JsonObject login = new JsonObject();
        login.addProperty("name", name);
        if (dev()) {
            login.addProperty("dev", true);
        } else {
            login.addProperty("challenge", challenge);
            try {
                // The server id is the SHA-1 of the challenge as 40 lowercase hex characters.
                platform.join(hex(Ws.sha1(challenge.getBytes(StandardCharsets.UTF_8))));
            } catch (Exception e) {
                throw new SignInFailed("Mojang refused the sign-in check (" + e.getClass().getSimpleName()
                        + "). Restart the game from the launcher and try again.");
            }
        }
        Http.Answer r = Http.send("POST", url() + "/v1/auth/login", login, null);
        // 403 and 401 at login stop the loop. Any other non-200 answer goes out as an IOException
        // and is retried.
        if (r.status == 403) throw new SignInFailed(r.error());
        if (r.status == 401) throw new SignInFailed("Mojang didn't confirm your account: " + r.error());
        if (r.status != 200 || r.body == null || !r.body.has("token"))
            throw new IOException("login: " + r.error());
        token = r.body.get("token").getAsString();
        // "hours" is converted to milliseconds: 12 hours adds 43,200,000 ms.
        tokenUntil = System.currentTimeMillis() + r.body.get("hours").getAsLong() * 3_600_000L;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        // Masking with 0xff makes a negative byte print as two digits, so -1 gives "ff".
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    /** Asks the service to erase the account. done receives null on success, otherwise the error. */
    public static void deleteAccount(java.util.function.Consumer<String> done) {
        // The token is read before the thread starts, so the request uses the token current at the
        // call.
        String t = token;
        new Thread(() -> {
            String err;
            try {
                Http.Answer r = Http.send("DELETE", url() + "/v1/account", null, t);
                err = r.status == 200 ? null : r.error();
            } catch (Exception e) {
                err = e.toString();
            }
            final String result = err;
            // Both stop() and done run on the game thread. The token is dropped first so a later
            // start() signs in from scratch.
            platform.post(() -> {
                if (result == null) {
                    // The account is gone: drop the dead token and the connection.
                    token = null;
                    stop();
                }
                done.accept(result);
            });
        }, "ZenleRo online delete").start();
    }

    // ----- cached state (mutated on the game thread only) -----

    public static final class Friend {
        public final String uuid;
        public String name;
        public JsonObject presence = new JsonObject(); // online, state, mc, server, last

        Friend(String uuid, String name) { this.uuid = uuid; this.name = name; }

        public boolean online() { return bool(presence, "online"); }
        public String state() { return str(presence, "state"); }
        public String server() { return str(presence, "server"); }
        public String mc() { return str(presence, "mc"); }
        public long lastSeen() { return presence.has("last") ? presence.get("last").getAsLong() : 0; }
    }

    public static final class Msg {
        public final boolean mine;
        public final String text;
        public final long at;
        Msg(boolean mine, String text, long at) { this.mine = mine; this.text = text; this.at = at; }
    }

    public static final class Notice {
        public final String kind; // "online" "request" "friend" "chat" "spar" "error"
        public final String title;
        public final String text;
        public final String uuid;
        public final String id;
        Notice(String kind, String title, String text, String uuid, String id) {
            this.kind = kind; this.title = title; this.text = text; this.uuid = uuid; this.id = id;
        }
    }

    public static final class Invite {
        public final String id;
        public final String from, name, rules, drill;
        public final int firstTo; // -1 = unset, 0 = no round limit, n = first to n
        public final long until; // epoch ms
        Invite(String id, String from, String name, String rules, String drill, int firstTo, long until) {
            this.id = id; this.from = from; this.name = name; this.rules = rules; this.drill = drill;
            this.firstTo = firstTo; this.until = until;
        }
    }

    /** "first to N", "no round limit" for 0, "" when no firstTo was sent. */
    public static String firstToWords(int n) {
        return n < 0 ? "" : n == 0 ? "no round limit" : "first to " + n;
    }

    /** Spars we sent and are waiting on - individual entries so several stay pending at once. */
    public static final class Sent {
        public final String id;
        public final String to; // uuid
        public final String name;
        public final long until; // epoch ms
        Sent(String id, String to, String name, long until) {
            this.id = id; this.to = to; this.name = name; this.until = until;
        }
    }

    // Cache - everything below is touched only from the game thread (post + inbound handlers).
    public static String myUuid = "";
    public static String myName = "";
    public static boolean shareServer;
    public static boolean allowDirect;
    public static boolean allowChat = true;
    public static final Map<String, Friend> friends = new LinkedHashMap<>();
    public static final Map<String, String> requestsIn = new LinkedHashMap<>();  // uuid -> name
    public static final Map<String, String> requestsOut = new LinkedHashMap<>();
    public static final Map<String, String> blocked = new LinkedHashMap<>();
    public static final Map<String, List<Msg>> chats = new HashMap<>(); // uuid -> history
    public static final Map<String, Integer> unread = new HashMap<>();
    /** spar invites we received */
    public static final Map<String, Invite> invites = new LinkedHashMap<>();
    /** spar invites we sent that the friend has not answered yet */
    public static final Map<String, Sent> sent = new LinkedHashMap<>();
    /** seconds a sent spar invite stays pending */
    public static final int INVITE_SECONDS = 120;
    public static final Deque<Notice> notices = new ArrayDeque<>();
    public static int version; // bumped whenever cached state changes
    /** the chat currently open; its incoming messages raise no notice and count as read */
    public static String openChat;
    /** alert when a friend comes online */
    public static boolean alertOnline = true;

    // ----- outbound -----

    private static int nextN;
    private static final Map<Integer, java.util.function.Consumer<JsonObject>> callbacks = new ConcurrentHashMap<>();

    /**
     * Sends a request; {@code done} gets the reply when it arrives, or an offline
     * error right away when not connected.
     */
    private static void send(JsonObject m, java.util.function.Consumer<JsonObject> done) {
        Ws w = ws;
        // When offline, the error is built locally and done runs right away on the caller's
        // thread, before send returns.
        if (w == null || state != State.ONLINE) {
            if (done != null) done.accept(offline());
            return;
        }
        // n ties the reply to its request. The service's "ok" or "error" frame carries the same n
        // back into handle().
        int n = ++nextN;
        m.addProperty("n", n);
        if (done != null) callbacks.put(n, done);
        // The frame is serialized now, before it is queued on SENDER.
        String buffer = m.toString();
        SENDER.execute(() -> {
            try { w.sendText(buffer); } catch (IOException e) {
                var cb = callbacks.remove(n);
                Platform p = platform;
                if (cb != null && p != null) p.post(() -> cb.accept(offline()));
            }
        });
    }

    /** The error a request gets when it can't reach the service. */
    private static JsonObject offline() {
        JsonObject err = msg("error");
        err.addProperty("code", "offline");
        err.addProperty("msg", "not connected to ZenleRo online");
        return err;
    }

    private static JsonObject msg(String t) {
        JsonObject o = new JsonObject();
        o.addProperty("t", t);
        return o;
    }

    private static JsonObject msg(String t, String k, String v) {
        JsonObject o = msg(t);
        o.addProperty(k, v);
        return o;
    }

    // The one place status gets sent:
    //  * never while the wire is down;
    //  * the server only with the user's opt-in and never a private address;
    //  * deduped, and at most once every 2 seconds.
    private static String lastStatus = "";
    private static long lastStatusAt;

    public static void status(String state, String mc, String server) {
        if (Online.state != State.ONLINE) {
            // A fresh connection must get a fresh status, even if nothing changed.
            lastStatus = ""; // a fresh connection must get a fresh status out
            return;
        }
        // Announced only with the user's own opt-in, and never a private address.
        if (!shareServer || server == null || privateAddress(server)) server = null;
        String fingerprint = state + "|" + mc + "|" + server;
        long now = System.currentTimeMillis();
        // Unchanged statuses are dropped, and so is a changed one that arrives within 2000 ms of
        // the last send. It is not queued, so the caller's next call is what gets it out.
        if (fingerprint.equals(lastStatus) || now - lastStatusAt < 2000) return;
        lastStatus = fingerprint;
        lastStatusAt = now;
        JsonObject s = new JsonObject();
        s.addProperty("state", state);
        if (mc != null) s.addProperty("mc", mc);
        if (server != null && !server.isEmpty()) s.addProperty("server", server);
        JsonObject m = msg("status");
        m.add("s", s);
        send(m, null);
    }

    /**
     * True for addresses that only mean something on the network a PC currently sits
     * on - sharing them tells a friend nothing joinable and advertises a home layout.
     * Public DNS names cannot be told from private ones, so the guard is best effort.
     */
    static boolean privateAddress(String address) {
        String host = address.toLowerCase(java.util.Locale.ROOT).trim();
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(':') == colon) host = host.substring(0, colon); // host:port, not ipv6
        if (host.isEmpty() || host.equals("localhost") || host.endsWith(".local") || host.endsWith(".lan")) return true;
        // Any address without a dot counts as private, which includes IPv6 literals such as "::1".
        if (host.indexOf('.') < 0) return true; // no dot = plain hostname, only reachable locally
        if (host.matches("[0-9.]+")) {
            String[] a = host.split("\\.");
            // A numeric address that is not four parts, or whose first two parts are empty or
            // longer than three digits, counts as private. The length cap keeps parseInt inside
            // int range. "1.2.3" gives true.
            if (a.length != 4 || a[0].length() > 3 || a[1].length() > 3 || a[0].isEmpty() || a[1].isEmpty()) return true;
            int p = Integer.parseInt(a[0]), q = Integer.parseInt(a[1]);
            return p == 10 || p == 127 || p == 0                                       // 10/8, loopback, 0/8
                    || (p == 192 && q == 168) || (p == 172 && q >= 16 && q <= 31)     // 192.168/16, 172.16/12
                    || (p == 169 && q == 254)                                          // link-local
                    || (p == 100 && q >= 64 && q <= 127);                             // carrier-grade NAT
        }
        return false;
    }

    public static void addFriend(String name, java.util.function.Consumer<JsonObject> done) {
        send(msg("friend_add", "name", name), done);
    }

    public static void accept(String uuid) { send(msg("friend_accept", "uuid", uuid), Online::complain); }
    public static void deny(String uuid) { send(msg("friend_deny", "uuid", uuid), Online::complain); }
    public static void cancel(String uuid) { send(msg("friend_cancel", "uuid", uuid), Online::complain); }
    public static void remove(String uuid) { send(msg("friend_remove", "uuid", uuid), Online::complain); }
    public static void block(String uuid, String name) {
        JsonObject m = msg("block", "uuid", uuid);
        m.addProperty("name", name);
        send(m, Online::complain);
    }
    public static void unblock(String uuid) { send(msg("unblock", "uuid", uuid), Online::complain); }

    /** Files a report. done receives the reply or an error. */
    public static void report(String uuid, String reason, java.util.function.Consumer<JsonObject> done) {
        JsonObject m = msg("report", "uuid", uuid);
        m.addProperty("reason", reason);
        send(m, done);
    }

    /** Sends only what the caller changed; the settings in the reply are taken over. */
    public static void settings(Boolean shareServer, Boolean allowDirect, Boolean allowChat) {
        JsonObject m = msg("settings");
        if (shareServer != null) m.addProperty("shareServer", shareServer);
        if (allowDirect != null) m.addProperty("allowDirect", allowDirect);
        if (allowChat != null) m.addProperty("allowChat", allowChat);
        send(m, reply -> {
            if (reply.has("settings")) readSettings(reply.getAsJsonObject("settings"));
            complain(reply);
            version++;
        });
    }

    public static void chat(String to, String text, java.util.function.Consumer<JsonObject> done) {
        JsonObject m = msg("chat", "to", to);
        m.addProperty("text", text);
        send(m, reply -> {
            if ("ok".equals(str(reply, "t")))
                addMsg(to, new Msg(true, str(reply, "text"), reply.get("at").getAsLong()));
            if (done != null) done.accept(reply);
            version++;
        });
    }

    /** firstTo is clamped to 0..20: 0 = no round limit, n = first to n. */
    public static void sparInvite(String to, String rules, String drill, int firstTo,
                                  java.util.function.Consumer<JsonObject> done) {
        JsonObject m = msg("spar_invite", "to", to);
        m.addProperty("rules", rules);
        m.addProperty("drill", drill);
        // The value is clamped before sending, so 25 becomes 20 and -3 becomes 0. The unset value
        // -1 is never sent from here.
        m.addProperty("firstTo", Math.max(0, Math.min(20, firstTo)));
        send(m, reply -> {
            String id = str(reply, "id");
            if ("ok".equals(str(reply, "t")) && id != null) {
                Friend f = friends.get(to);
                sent.put(id, new Sent(id, to, f != null ? f.name : "your friend",
                        System.currentTimeMillis() + INVITE_SECONDS * 1000L));
                version++;
            }
            if (done != null) done.accept(reply);
        });
    }

    /** The pending spar invite we sent to this friend and that is not yet answered, if any. */
    public static Sent sentTo(String uuid) {
        long now = System.currentTimeMillis();
        // Expired entries are skipped here but stay in sent.
        for (Sent sp : sent.values()) if (sp.to.equals(uuid) && sp.until > now) return sp;
        return null;
    }

    /** The pending spar invite we received from this friend, if any. */
    public static Invite inviteFrom(String uuid) {
        long now = System.currentTimeMillis();
        for (Invite i : invites.values()) if (i.from.equals(uuid) && i.until > now) return i;
        return null;
    }

    /** Takes back a pending spar invite and tells the friend to dismiss its prompt. */
    public static void sparUninvite(String id) {
        // A cancel frame goes out only for an invite still tracked as pending.
        if (sent.remove(id) == null) return;
        version++;
        sparCancel(id);
    }

    /** Answers a received spar invite; direct asks for direct play. */
    public static void sparAnswer(String id, boolean accept, boolean direct, java.util.function.Consumer<JsonObject> done) {
        // The invite is removed locally before the service answers, and a failed reply does not
        // put it back.
        invites.remove(id);
        version++; // the prompt goes away before the reply arrives
        JsonObject m = msg("spar_answer", "id", id);
        m.addProperty("accept", accept);
        m.addProperty("direct", direct);
        send(m, done);
    }

    public static void sparCancel(String id) { send(msg("spar_cancel", "id", id), null); }

    public static void signal(String id, String data) {
        JsonObject m = msg("signal", "id", id);
        m.addProperty("data", data);
        send(m, null);
    }

    static String token() {
        return token;
    }

    /** Opens the link for a spar; the signals it produces go out over this connection. */
    public static SparLink sparLink(String id, boolean initiator, boolean direct, SparLink.Log log) {
        return SparLink.start(url(), token, id, initiator, direct,
                data -> { Platform p = platform; if (p != null) p.post(() -> signal(id, data)); }, log);
    }

    private static void complain(JsonObject reply) {
        if ("error".equals(str(reply, "t")))
            notice("error", "ZenleRo online", str(reply, "msg"), null, null);
    }

    // ----- inbound -----

    private static void received(String text) {
        JsonObject m;
        try {
            // Parsing happens on the socket thread, and only a parsed JSON object is passed on to
            // the game thread.
            var el = new com.google.gson.JsonParser().parse(text);
            if (!el.isJsonObject()) return;
            m = el.getAsJsonObject();
        } catch (RuntimeException e) {
            return; // malformed frame from the service: drop it
        }
        Platform p = platform;
        if (p != null) p.post(() -> {
            try {
                handle(m);
            } catch (RuntimeException e) {
                // An unexpected frame shape is logged and dropped; the connection stays up.
                log("online: " + e);
            }
        });
    }

    private static void handle(JsonObject m) {
        String t = str(m, "t");
        // version is bumped for every frame, including pong and unknown types.
        version++;
        // A frame without "t" gives null here, and the switch throws NullPointerException. The
        // catch in received() logs it and the frame is dropped.
        switch (t) {
            case "welcome" -> {
                JsonObject you = m.getAsJsonObject("you");
                myUuid = str(you, "uuid");
                myName = str(you, "name");
                readSettings(m.getAsJsonObject("settings"));
                // The welcome replaces the friend, request and block lists entirely. Chats and
                // unread counts are kept across connections.
                friends.clear();
                requestsIn.clear();
                requestsOut.clear();
                blocked.clear();
                for (var f : arr(m, "friends")) {
                    JsonObject fo = f.getAsJsonObject();
                    Friend fr = new Friend(str(fo, "uuid"), str(fo, "name"));
                    if (fo.has("p")) fr.presence = fo.getAsJsonObject("p");
                    friends.put(fr.uuid, fr);
                }
                for (var r : arr(m, "requestsIn"))
                    requestsIn.put(str(r.getAsJsonObject(), "uuid"), str(r.getAsJsonObject(), "name"));
                for (var r : arr(m, "requestsOut"))
                    requestsOut.put(str(r.getAsJsonObject(), "uuid"), str(r.getAsJsonObject(), "name"));
                for (var b : arr(m, "blocked"))
                    blocked.put(str(b.getAsJsonObject(), "uuid"), str(b.getAsJsonObject(), "name"));
                int fresh = 0;
                long newest = 0;
                for (var it : arr(m, "inbox")) {
                    JsonObject im = it.getAsJsonObject();
                    long id = im.get("id").getAsLong();
                    newest = Math.max(newest, id);
                    // maxInbox survives reconnects and stop(), so messages already added to chats
                    // are not added twice when the service re-sends its inbox.
                    if (id <= maxInbox) continue; // already taken in on an earlier connection
                    String fromUuid = str(im, "uuid");
                    addMsg(fromUuid, new Msg(false, str(im, "text"), im.get("at").getAsLong()));
                    unread.merge(fromUuid, 1, Integer::sum);
                    fresh++;
                }
                // The ack names the newest id seen, even when every message in the inbox was
                // already taken in.
                if (newest > 0) {
                    maxInbox = Math.max(maxInbox, newest);
                    JsonObject ack = msg("inbox_ack");
                    ack.addProperty("upTo", newest);
                    send(ack, null);
                }
                if (fresh > 0)
                    notice("chat", "ZenleRo online", fresh == 1 ? "1 message while you were away"
                            : fresh + " messages while you were away", null, null);
                if (!requestsIn.isEmpty())
                    notice("request", "ZenleRo online", requestsIn.size() == 1 ? "1 friend request"
                            : requestsIn.size() + " friend requests", null, null);
                // For 3 s after the welcome, friends coming online raise no alerts, because the
                // presence burst is just the initial picture.
                quietUntil = System.currentTimeMillis() + 3000;
                // This makes the next status() call go out even if it matches the one sent before
                // the reconnect.
                lastStatus = "";
            }
            case "presence" -> {
                Friend f = friends.get(str(m, "uuid"));
                if (f == null) break;
                boolean wasOnline = f.online();
                f.presence = m.getAsJsonObject("p");
                // An alert only fires on an offline-to-online change, so presence updates from a
                // friend already online stay quiet.
                if (!wasOnline && f.online() && alertOnline
                        && System.currentTimeMillis() > quietUntil)
                    notice("online", f.name, "is online", f.uuid, null);
            }
            case "friend_request" -> {
                requestsIn.put(str(m, "uuid"), str(m, "name"));
                notice("request", str(m, "name"), "wants to be friends (ZenleRo online)", str(m, "uuid"), null);
            }
            case "request_sent" -> requestsOut.put(str(m, "uuid"), str(m, "name"));
            case "request_gone" -> {
                requestsIn.remove(str(m, "uuid"));
                requestsOut.remove(str(m, "uuid"));
            }
            case "friend_added" -> {
                Friend f = new Friend(str(m, "uuid"), str(m, "name"));
                if (m.has("p")) f.presence = m.getAsJsonObject("p");
                friends.put(f.uuid, f);
                requestsIn.remove(f.uuid);
                requestsOut.remove(f.uuid);
                notice("friend", f.name, "is now your friend", f.uuid, null);
            }
            case "friend_removed" -> friends.remove(str(m, "uuid"));
            case "blocked" -> {
                blocked.put(str(m, "uuid"), str(m, "name"));
                friends.remove(str(m, "uuid"));
                requestsIn.remove(str(m, "uuid"));
            }
            case "unblocked" -> blocked.remove(str(m, "uuid"));
            case "chat" -> {
                String from = str(m, "from");
                addMsg(from, new Msg(false, str(m, "text"), m.get("at").getAsLong()));
                // Messages in the open chat raise no notice and do not count as unread.
                if (!from.equals(openChat)) {
                    unread.merge(from, 1, Integer::sum);
                    notice("chat", str(m, "name"), str(m, "text"), from, null);
                }
            }
            case "spar_invite" -> {
                Invite inv = new Invite(str(m, "id"), str(m, "from"), str(m, "name"),
                        str(m, "rules"), str(m, "drill"), firstTo(m), System.currentTimeMillis()
                                + (m.has("seconds") ? m.get("seconds").getAsLong() : INVITE_SECONDS) * 1000L);
                invites.put(inv.id, inv);
                String ft = firstToWords(inv.firstTo);
                notice("spar", inv.name, "invites you to a 1v1 spar ("
                        + ("1.8".equals(inv.rules) ? "1.8 rules" : "modern rules")
                        + (ft.isEmpty() ? "" : ", " + ft) + ")", inv.from, inv.id);
            }
            case "spar_cancel" -> {
                Invite gone = invites.remove(str(m, "id"));
                if (gone != null) notice("spar", gone.name, "took back the spar invite", gone.from, null);
            }
            case "spar_declined" -> {
                Friend f = friends.get(str(m, "from"));
                sent.remove(str(m, "id"));
                notice("spar", f != null ? f.name : "Your friend", "declined the spar", str(m, "from"), null);
            }
            case "spar_start" -> sent.remove(str(m, "id"));
            case "ok", "error" -> {
                // Each reply number is matched once, and its callback is removed as it runs. An
                // error with no waiting callback becomes a notice instead.
                var cb = m.has("n") ? callbacks.remove(m.get("n").getAsInt()) : null;
                if (cb != null) cb.accept(m);
                else if ("error".equals(t)) complain(m);
            }
            case "pong" -> {} // application-level keepalive reply: nothing to do
            default -> {}    // unknown types are ignored
        }
        // Spar events also go to the spar listener.
        SparListener l = spar;
        // The listener runs after the cache has been updated for the same frame.
        if (l != null && (t.equals("spar_start") || t.equals("signal") || t.equals("spar_declined")
                || t.equals("spar_cancel")))
            l.event(t, m);
    }

    /** Presence changes before this time raise no online alerts (the burst right after the welcome). */
    private static long quietUntil;

    /** Highest inbox message id already taken in. */
    private static long maxInbox;

    private static void readSettings(JsonObject s) {
        if (s == null) return;
        shareServer = bool(s, "shareServer");
        allowDirect = bool(s, "allowDirect");
        // allowChat is true when the field is missing. The other two settings are false when
        // missing.
        allowChat = !s.has("allowChat") || bool(s, "allowChat");
    }

    private static void addMsg(String uuid, Msg msg) {
        List<Msg> hist = chats.computeIfAbsent(uuid, k -> new ArrayList<>());
        hist.add(msg);
        while (hist.size() > 100) hist.remove(0);
    }

    public static List<Msg> chatWith(String uuid) {
        List<Msg> h = chats.get(uuid);
        // This returns the cached list itself, or an immutable empty list when there is no history
        // yet.
        return h == null ? Collections.emptyList() : h;
    }

    public static int unreadTotal() {
        int n = 0;
        for (int u : unread.values()) n += u;
        return n;
    }

    private static void notice(String kind, String title, String text, String uuid, String id) {
        notices.add(new Notice(kind, title, text, uuid, id));
        while (notices.size() > 20) notices.removeFirst();
    }

    /** online first, then by name */
    public static List<Friend> sortedFriends() {
        List<Friend> out = new ArrayList<>(friends.values());
        // Online friends come first. Within each group, friends are sorted by name without regard
        // to case.
        out.sort((a, b) -> a.online() != b.online() ? (a.online() ? -1 : 1)
                : a.name.compareToIgnoreCase(b.name));
        return out;
    }

    /** The status line shown under a friend. */
    public static String describe(Friend f) {
        if (!f.online()) return "Offline";
        // A missing state reads as "In the menus".
        String s = switch (f.state() == null ? "" : f.state()) {
            case "server" -> f.server() != null ? "On " + f.server() : "On a server";
            case "single" -> "Singleplayer";
            case "arena" -> "In the arena";
            case "spar" -> "Sparring";
            case "replay" -> "Watching a replay";
            default -> "In the menus";
        };
        return f.mc() != null ? s + " (" + f.mc() + ")" : s;
    }

    // ----- json plumbing -----

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    /** 0 ("no round limit") and 1..20 ("first to n") are real values; anything else or a missing field gives -1. */
    public static int firstTo(JsonObject o) {
        try {
            // A non-primitive value, one outside 0..20, or one that does not parse all give -1. A
            // value of 3 gives 3 and 25 gives -1.
            if (o == null || !o.has("firstTo") || !o.get("firstTo").isJsonPrimitive()) return -1;
            int n = o.get("firstTo").getAsInt();
            return n >= 0 && n <= 20 ? n : -1;
        } catch (RuntimeException e) { return -1; }
    }

    static boolean bool(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    private static com.google.gson.JsonArray arr(JsonObject o, String k) {
        // A missing or non-array field gives an empty array, so the loops over it run zero times.
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new com.google.gson.JsonArray();
    }
}
