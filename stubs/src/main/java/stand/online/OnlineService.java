// Stand-in for the ZenleRo online service: sign-in, friends, presence, chat, spar invites and signals, and the spar relay, on loopback.
package stand.online;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.MultiThreadIoEventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioIoHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The online service on 127.0.0.1, with netty's HTTP and WebSocket codecs:
 * <ul>
 * <li>{@code POST /v1/auth/challenge} gives {challenge}; {@code POST /v1/auth/login} takes {name, dev:true}
 *   and gives {token, hours}. A login with {name, challenge} needs the session server, which can't be had
 *   here, so it is refused (401): start the game with -Dzenlero.onlineDev=true.</li>
 * <li>{@code DELETE /v1/account} (bearer token) erases the account.</li>
 * <li>{@code /v1/ws} (bearer token): JSON frames {t, ...}. Each frame with n gets {t:"ok"|"error", n, ...}.
 *   In: ping, friend_add{name}, friend_accept|friend_deny|friend_cancel|friend_remove{uuid}, block{uuid,name},
 *   unblock{uuid}, report{uuid,reason}, settings{shareServer?,allowDirect?,allowChat?}, status{s}, chat{to,text},
 *   inbox_ack{upTo}, spar_invite{to,rules,drill,firstTo}, spar_answer{id,accept,direct}, spar_cancel{id},
 *   signal{id,data}. Out: welcome, pong, presence, friend_request, request_sent, request_gone, friend_added,
 *   friend_removed, blocked, unblocked, chat, spar_invite, spar_declined, spar_cancel, signal{id,from,data}
 *   and spar_start{id, with, name, host, direct, rules, drill, firstTo} to both players (host: the inviter;
 *   direct: both allow it).</li>
 * <li>{@code /v1/relay/<spar id>} (bearer token, a started spar's player): binary frames go to the other
 *   player's relay socket; {t:"relay", peerHere} says whether the other one is there.</li>
 * </ul>
 * Accounts live in memory, and in a JSON file when one is given, so they outlive a restart. Tokens,
 * sockets and spars don't. A socket the service ends gets a close frame first (1001 when it stops).
 */
public final class OnlineService implements AutoCloseable {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stand.online.port", 8765);
        Path data = args.length > 1 ? Path.of(args[1]) : null;
        OnlineService s = start(port, data);
        System.out.println("ZenleRo online stand-in at " + s.url()
                + (data != null ? " (accounts in " + data + ")" : ""));
        Runtime.getRuntime().addShutdownHook(new Thread(s::close));
        Thread.currentThread().join();
    }

    /** Starts on 127.0.0.1 (port 0: any free port); data may be null (memory only). */
    public static OnlineService start(int port, Path data) throws IOException, InterruptedException {
        OnlineService s = new OnlineService(data);
        s.group = new MultiThreadIoEventLoopGroup(2, NioIoHandler.newFactory());
        s.server = new ServerBootstrap().group(s.group).channel(NioServerSocketChannel.class)
                .option(ChannelOption.SO_REUSEADDR, true)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(1 << 16), s.new Conn());
                    }
                }).bind("127.0.0.1", port).sync().channel();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + ((InetSocketAddress) server.localAddress()).getPort();
    }

    @Override public void close() {
        server.close().syncUninterruptibly();
        // Going down, the service says so on every socket (1001) before the connections are cut.
        List<Channel> open = new ArrayList<>();
        synchronized (this) {
            open.addAll(sockets.values());
            for (Spar sp : spars.values()) for (Channel c : sp.relay) if (c != null) open.add(c);
            for (Channel c : open) bye(c, 1001, "going away");
        }
        for (Channel c : open) c.closeFuture().awaitUninterruptibly(1000);
        group.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
    }

    /** Seconds a spar invite stays open. */
    public volatile int inviteSeconds = 120;

    static final int TOKEN_HOURS = 24;

    /** One account; what a restart keeps. */
    static final class Account {
        String uuid, name;
        boolean shareServer, allowDirect, allowChat = true;
        Set<String> friends = new LinkedHashSet<>();
        /** Whom we asked to be friends. */
        Set<String> asked = new LinkedHashSet<>();
        Map<String, String> blocked = new LinkedHashMap<>();
        /** Messages that came while offline: {id, uuid, name, text, at}. */
        List<JsonObject> inbox = new ArrayList<>();
        long inboxSeq, last;
        JsonObject status = new JsonObject();
    }

    static final class Spar {
        final String id, from, to, rules, drill;
        final int firstTo;
        final long until;
        boolean started;
        /** The relay socket of the inviter [0] and the invited [1]. */
        final Channel[] relay = new Channel[2];
        Spar(String id, String from, String to, String rules, String drill, int firstTo, long until) {
            this.id = id; this.from = from; this.to = to; this.rules = rules; this.drill = drill;
            this.firstTo = firstTo; this.until = until;
        }
        int side(String uuid) { return from.equals(uuid) ? 0 : to.equals(uuid) ? 1 : -1; }
    }

    private record Token(String uuid, long until) {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final SecureRandom random = new SecureRandom();
    private final Path data;
    private EventLoopGroup group;
    private Channel server;

    // Guarded by this.
    private final Map<String, Account> accounts;
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Long> challenges = new HashMap<>();
    private final Map<String, Channel> sockets = new HashMap<>();
    private final Map<String, Spar> spars = new HashMap<>();
    /** The last messages between two players, for reports. */
    private final Map<String, ArrayDeque<JsonObject>> recent = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();

    private OnlineService(Path data) throws IOException {
        this.data = data;
        Map<String, Account> loaded = data != null && Files.exists(data)
                ? GSON.fromJson(Files.readString(data), new TypeToken<LinkedHashMap<String, Account>>() {}.getType())
                : null;
        accounts = loaded != null ? loaded : new LinkedHashMap<>();
    }

    private void save() {
        if (data == null) return;
        try {
            Path tmp = data.resolveSibling(data.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(accounts));
            Files.move(tmp, data, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log("can't save " + data + ": " + e);
        }
    }

    private static void log(String line) {
        System.out.println("[online] " + line);
    }

    // ----- HTTP -----

    private synchronized Account signedIn(FullHttpRequest req) {
        String auth = req.headers().get(HttpHeaderNames.AUTHORIZATION, "");
        Token t = auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (t == null || t.until < System.currentTimeMillis()) return null;
        return accounts.get(t.uuid);
    }

    private synchronized JsonObject challenge() {
        long now = System.currentTimeMillis();
        challenges.values().removeIf(until -> until < now);
        String c = hex(16);
        challenges.put(c, now + 60_000);
        JsonObject o = new JsonObject();
        o.addProperty("challenge", c);
        return o;
    }

    /** The answer's status and body. */
    private synchronized Object[] login(JsonObject body) {
        String name = str(body, "name");
        if (name == null || !name.matches("[A-Za-z0-9_]{1,16}")) return answer(400, "that isn't a Minecraft name");
        if (!bool(body, "dev")) {
            if (challenges.remove(String.valueOf(str(body, "challenge"))) == null) return answer(401, "unknown challenge");
            return answer(401, "the session server can't be reached from this service; start the game with"
                    + " -Dzenlero.onlineDev=true");
        }
        Account a = byName(name);
        if (a == null) {
            a = new Account();
            // The uuid an offline game gives the name, so it stays the same across restarts.
            a.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
            accounts.put(a.uuid, a);
            log("new account " + name);
        }
        a.name = name;
        save();
        String token = hex(32);
        tokens.put(token, new Token(a.uuid, System.currentTimeMillis() + TOKEN_HOURS * 3_600_000L));
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("hours", TOKEN_HOURS);
        return new Object[] {HttpResponseStatus.OK, o};
    }

    private synchronized void delete(Account me) {
        accounts.remove(me.uuid);
        tokens.values().removeIf(t -> t.uuid.equals(me.uuid));
        for (Account a : accounts.values()) {
            if (a.friends.remove(me.uuid)) push(a.uuid, frame("friend_removed", "uuid", me.uuid));
            if (a.asked.remove(me.uuid) | me.asked.contains(a.uuid)) push(a.uuid, frame("request_gone", "uuid", me.uuid));
        }
        spars.values().removeIf(sp -> {
            if (sp.side(me.uuid) < 0) return false;
            endRelay(sp);
            return true;
        });
        Channel ch = sockets.remove(me.uuid);
        if (ch != null) bye(ch, 1000, "account deleted");
        save();
        log("deleted " + me.name);
    }

    private static Object[] answer(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", msg);
        return new Object[] {HttpResponseStatus.valueOf(status), o};
    }

    private static void respond(ChannelHandlerContext ctx, FullHttpRequest req, Object[] answer) {
        byte[] body = answer[1].toString().getBytes(StandardCharsets.UTF_8);
        FullHttpResponse r = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, (HttpResponseStatus) answer[0],
                Unpooled.wrappedBuffer(body));
        r.headers().set(HttpHeaderNames.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON);
        HttpUtil.setContentLength(r, body.length);
        boolean keep = HttpUtil.isKeepAlive(req);
        HttpUtil.setKeepAlive(r, keep);
        var f = ctx.writeAndFlush(r);
        if (!keep) f.addListener(ChannelFutureListener.CLOSE);
    }

    /** One connection: HTTP requests first, WebSocket frames after an upgrade. */
    private final class Conn extends SimpleChannelInboundHandler<Object> {
        private WebSocketServerHandshaker shake;
        private String uuid;
        private Spar relayOf;

        @Override protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
            if (msg instanceof FullHttpRequest req) http(ctx, req);
            else if (msg instanceof CloseWebSocketFrame c) shake.close(ctx.channel(), c.retain());
            else if (msg instanceof PingWebSocketFrame p) ctx.writeAndFlush(new PongWebSocketFrame(p.content().retain()));
            else if (msg instanceof TextWebSocketFrame t && relayOf == null) ws(ctx.channel(), uuid, t.text());
            else if (msg instanceof BinaryWebSocketFrame b && relayOf != null) relay(relayOf, uuid, b);
            else if (!(msg instanceof WebSocketFrame)) ctx.close();
        }

        private void http(ChannelHandlerContext ctx, FullHttpRequest req) {
            String path = new QueryStringDecoder(req.uri()).path();
            HttpMethod m = req.method();
            if (m.equals(HttpMethod.POST) && path.equals("/v1/auth/challenge")) {
                respond(ctx, req, new Object[] {HttpResponseStatus.OK, challenge()});
                return;
            }
            if (m.equals(HttpMethod.POST) && path.equals("/v1/auth/login")) {
                JsonObject body;
                try {
                    body = JsonParser.parseString(req.content().toString(StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    respond(ctx, req, answer(400, "not a JSON object"));
                    return;
                }
                respond(ctx, req, login(body));
                return;
            }
            boolean known = path.equals("/v1/account") || path.equals("/v1/ws") || path.startsWith("/v1/relay/");
            if (!known) {
                respond(ctx, req, answer(404, "no such route"));
                return;
            }
            Account me = signedIn(req);
            if (me == null) {
                respond(ctx, req, answer(401, "sign in first"));
                return;
            }
            if (path.equals("/v1/account")) {
                if (!m.equals(HttpMethod.DELETE)) {
                    respond(ctx, req, answer(405, "DELETE only"));
                    return;
                }
                delete(me);
                respond(ctx, req, new Object[] {HttpResponseStatus.OK, new JsonObject()});
                return;
            }
            Spar sp = null;
            if (path.startsWith("/v1/relay/")) {
                synchronized (OnlineService.this) {
                    sp = spars.get(path.substring("/v1/relay/".length()));
                }
                // Not started yet is a 404 too: the link tries again shortly.
                if (sp == null || !sp.started) {
                    respond(ctx, req, answer(404, "no such spar"));
                    return;
                }
                if (sp.side(me.uuid) < 0) {
                    respond(ctx, req, answer(403, "not your spar"));
                    return;
                }
            }
            shake = new WebSocketServerHandshakerFactory("ws://127.0.0.1" + path, null, false, 1 << 16).newHandshaker(req);
            if (shake == null) {
                WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
                return;
            }
            uuid = me.uuid;
            relayOf = sp;
            Spar spar = sp;
            shake.handshake(ctx.channel(), req).addListener(f -> {
                if (!f.isSuccess()) return;
                if (spar != null) relayJoined(spar, uuid, ctx.channel());
                else connected(uuid, ctx.channel());
            });
        }

        @Override public void channelInactive(ChannelHandlerContext ctx) {
            if (uuid == null) return;
            if (relayOf != null) relayLeft(relayOf, uuid, ctx.channel());
            else disconnected(uuid, ctx.channel());
        }

        @Override public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    // ----- the JSON WebSocket -----

    private synchronized void connected(String uuid, Channel ch) {
        Account me = accounts.get(uuid);
        if (me == null) {
            ch.close();
            return;
        }
        Channel old = sockets.put(uuid, ch);
        if (old != null) bye(old, 4003, "signed in from another game");
        JsonObject w = frame("welcome");
        JsonObject you = new JsonObject();
        you.addProperty("uuid", me.uuid);
        you.addProperty("name", me.name);
        w.add("you", you);
        w.add("settings", settingsOf(me));
        var friends = new com.google.gson.JsonArray();
        for (String f : me.friends) {
            Account a = accounts.get(f);
            if (a != null) friends.add(person(a, true));
        }
        w.add("friends", friends);
        var in = new com.google.gson.JsonArray();
        var out = new com.google.gson.JsonArray();
        for (Account a : accounts.values()) {
            if (a.asked.contains(me.uuid) && !me.blocked.containsKey(a.uuid)) in.add(person(a, false));
            if (me.asked.contains(a.uuid)) out.add(person(a, false));
        }
        w.add("requestsIn", in);
        w.add("requestsOut", out);
        var blocked = new com.google.gson.JsonArray();
        me.blocked.forEach((u, n) -> {
            JsonObject b = new JsonObject();
            b.addProperty("uuid", u);
            b.addProperty("name", n);
            blocked.add(b);
        });
        w.add("blocked", blocked);
        var inbox = new com.google.gson.JsonArray();
        me.inbox.forEach(inbox::add);
        w.add("inbox", inbox);
        send(ch, w);
        presenceToFriends(me);
        log(me.name + " is online");
    }

    private synchronized void disconnected(String uuid, Channel ch) {
        if (!sockets.remove(uuid, ch)) return;
        Account me = accounts.get(uuid);
        if (me == null) return;
        me.last = System.currentTimeMillis();
        presenceToFriends(me);
        save();
        log(me.name + " is offline");
    }

    private void ws(Channel ch, String uuid, String text) {
        JsonObject m;
        try {
            m = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        JsonObject reply;
        synchronized (this) {
            Account me = accounts.get(uuid);
            if (me == null || sockets.get(uuid) != ch) {
                ch.close();
                return;
            }
            String t = String.valueOf(str(m, "t"));
            try {
                reply = switch (t) {
                    case "ping" -> frame("pong");
                    case "friend_add" -> friendAdd(me, str(m, "name"));
                    case "friend_accept" -> friendAccept(me, accounts.get(String.valueOf(str(m, "uuid"))));
                    case "friend_deny" -> requestGone(accounts.get(String.valueOf(str(m, "uuid"))), me);
                    case "friend_cancel" -> requestGone(me, accounts.get(String.valueOf(str(m, "uuid"))));
                    case "friend_remove" -> unfriend(me, accounts.get(String.valueOf(str(m, "uuid"))));
                    case "block" -> block(me, str(m, "uuid"), str(m, "name"));
                    case "unblock" -> {
                        if (me.blocked.remove(String.valueOf(str(m, "uuid"))) != null)
                            push(me.uuid, frame("unblocked", "uuid", str(m, "uuid")));
                        yield frame("ok");
                    }
                    case "report" -> report(me, str(m, "uuid"), str(m, "reason"));
                    case "settings" -> settings(me, m);
                    case "status" -> {
                        me.status = m.has("s") && m.get("s").isJsonObject() ? m.getAsJsonObject("s") : new JsonObject();
                        presenceToFriends(me);
                        yield frame("ok");
                    }
                    case "chat" -> chat(me, accounts.get(String.valueOf(str(m, "to"))), str(m, "text"));
                    case "inbox_ack" -> {
                        long upTo = m.get("upTo").getAsLong();
                        me.inbox.removeIf(i -> i.get("id").getAsLong() <= upTo);
                        yield frame("ok");
                    }
                    case "spar_invite" -> sparInvite(me, accounts.get(String.valueOf(str(m, "to"))), m);
                    case "spar_answer" -> sparAnswer(me, spars.get(String.valueOf(str(m, "id"))), bool(m, "accept"),
                            bool(m, "direct"));
                    case "spar_cancel" -> sparCancel(me, spars.get(String.valueOf(str(m, "id"))));
                    case "signal" -> signal(me, spars.get(String.valueOf(str(m, "id"))), str(m, "data"));
                    default -> error("unknown frame type " + t);
                };
            } catch (RuntimeException e) {
                reply = error("bad frame: " + e.getMessage());
            }
            save();
        }
        if (m.has("n")) reply.add("n", m.get("n"));
        send(ch, reply);
    }

    private JsonObject friendAdd(Account me, String name) {
        Account them = name == null ? null : byName(name.trim());
        if (them == null) return error((name == null ? "Nobody" : name.trim()) + " isn't on ZenleRo online.");
        if (them == me) return error("That's you.");
        if (me.friends.contains(them.uuid)) return error("You're already friends with " + them.name + ".");
        if (me.blocked.containsKey(them.uuid)) return error("You blocked " + them.name + ". Unblock them first.");
        JsonObject ok = frame("ok", "name", them.name);
        // They asked first: this answers their request.
        if (them.asked.contains(me.uuid) && !them.blocked.containsKey(me.uuid)) {
            befriend(me, them);
            ok.addProperty("friends", true);
            return ok;
        }
        me.asked.add(them.uuid);
        push(me.uuid, personFrame("request_sent", them));
        // Someone who blocked us is not asked, and we aren't told.
        if (!them.blocked.containsKey(me.uuid)) push(them.uuid, personFrame("friend_request", me));
        return ok;
    }

    private JsonObject friendAccept(Account me, Account them) {
        if (them == null || !them.asked.contains(me.uuid)) return error("That request is gone.");
        befriend(me, them);
        return frame("ok");
    }

    private void befriend(Account a, Account b) {
        a.asked.remove(b.uuid);
        b.asked.remove(a.uuid);
        a.friends.add(b.uuid);
        b.friends.add(a.uuid);
        push(a.uuid, person("friend_added", b));
        push(b.uuid, person("friend_added", a));
    }

    /** Drops the request from asker to asked, for both. */
    private JsonObject requestGone(Account asker, Account asked) {
        if (asker != null && asked != null && asker.asked.remove(asked.uuid)) {
            push(asker.uuid, frame("request_gone", "uuid", asked.uuid));
            push(asked.uuid, frame("request_gone", "uuid", asker.uuid));
        }
        return frame("ok");
    }

    private JsonObject unfriend(Account me, Account them) {
        if (them != null && me.friends.remove(them.uuid)) {
            them.friends.remove(me.uuid);
            push(me.uuid, frame("friend_removed", "uuid", them.uuid));
            push(them.uuid, frame("friend_removed", "uuid", me.uuid));
        }
        return frame("ok");
    }

    private JsonObject block(Account me, String uuid, String name) {
        if (uuid == null || uuid.equals(me.uuid)) return error("Can't block that.");
        Account them = accounts.get(uuid);
        if (them != null) {
            name = them.name;
            unfriend(me, them);
            requestGone(me, them);
            requestGone(them, me);
        }
        me.blocked.put(uuid, name == null ? "?" : name);
        JsonObject b = frame("blocked", "uuid", uuid);
        b.addProperty("name", name);
        push(me.uuid, b);
        return frame("ok");
    }

    private JsonObject report(Account me, String uuid, String reason) {
        Account them = uuid == null ? null : accounts.get(uuid);
        if (them == null) return error("Nobody to report.");
        JsonObject r = frame("report", "from", me.uuid);
        r.addProperty("about", uuid);
        r.addProperty("reason", reason);
        r.addProperty("at", System.currentTimeMillis());
        var msgs = new com.google.gson.JsonArray();
        recent.getOrDefault(pair(me.uuid, uuid), new ArrayDeque<>()).forEach(msgs::add);
        r.add("messages", msgs);
        reports.add(r);
        log(me.name + " reported " + them.name + " (" + msgs.size() + " messages attached)");
        return frame("ok");
    }

    private JsonObject settings(Account me, JsonObject m) {
        boolean shared = me.shareServer;
        if (m.has("shareServer")) me.shareServer = bool(m, "shareServer");
        if (m.has("allowDirect")) me.allowDirect = bool(m, "allowDirect");
        if (m.has("allowChat")) me.allowChat = bool(m, "allowChat");
        if (shared != me.shareServer) presenceToFriends(me);
        JsonObject ok = frame("ok");
        ok.add("settings", settingsOf(me));
        return ok;
    }

    private JsonObject chat(Account me, Account them, String text) {
        if (text == null || text.isBlank()) return error("Nothing to send.");
        if (text.length() > 256) return error("That message is too long.");
        if (!me.allowChat) return error("Turn Chat on to send messages.");
        if (them == null || !me.friends.contains(them.uuid)) return error("You can only message friends.");
        if (!them.allowChat) return error(them.name + " has chat turned off.");
        long at = System.currentTimeMillis();
        JsonObject c = frame("chat", "from", me.uuid);
        c.addProperty("name", me.name);
        c.addProperty("text", text);
        c.addProperty("at", at);
        ArrayDeque<JsonObject> log = recent.computeIfAbsent(pair(me.uuid, them.uuid), k -> new ArrayDeque<>());
        log.add(c);
        while (log.size() > 20) log.removeFirst();
        if (sockets.containsKey(them.uuid)) {
            push(them.uuid, c);
        } else {
            JsonObject i = new JsonObject();
            i.addProperty("id", ++them.inboxSeq);
            i.addProperty("uuid", me.uuid);
            i.addProperty("name", me.name);
            i.addProperty("text", text);
            i.addProperty("at", at);
            them.inbox.add(i);
        }
        JsonObject ok = frame("ok", "text", text);
        ok.addProperty("at", at);
        return ok;
    }

    private JsonObject sparInvite(Account me, Account them, JsonObject m) {
        if (them == null || !me.friends.contains(them.uuid)) return error("You can only spar friends.");
        if (!sockets.containsKey(them.uuid)) return error(them.name + " is offline.");
        long now = System.currentTimeMillis();
        spars.values().removeIf(sp -> !sp.started && sp.until < now);
        int firstTo = m.has("firstTo") ? Math.max(0, Math.min(20, m.get("firstTo").getAsInt())) : 0;
        Spar sp = new Spar(hex(12), me.uuid, them.uuid, str(m, "rules"), str(m, "drill"), firstTo,
                now + inviteSeconds * 1000L);
        spars.put(sp.id, sp);
        JsonObject inv = frame("spar_invite", "id", sp.id);
        inv.addProperty("from", me.uuid);
        inv.addProperty("name", me.name);
        inv.addProperty("rules", sp.rules);
        inv.addProperty("drill", sp.drill);
        inv.addProperty("firstTo", firstTo);
        inv.addProperty("seconds", inviteSeconds);
        push(them.uuid, inv);
        return frame("ok", "id", sp.id);
    }

    private JsonObject sparAnswer(Account me, Spar sp, boolean accept, boolean direct) {
        if (sp == null || sp.started || !sp.to.equals(me.uuid)) return error("That invite is gone.");
        Account host = accounts.get(sp.from);
        if (sp.until < System.currentTimeMillis()) {
            spars.remove(sp.id);
            return error("That invite has expired.");
        }
        if (!accept) {
            spars.remove(sp.id);
            JsonObject d = frame("spar_declined", "id", sp.id);
            d.addProperty("from", me.uuid);
            push(sp.from, d);
            return frame("ok");
        }
        if (host == null || !sockets.containsKey(host.uuid)) {
            spars.remove(sp.id);
            return error((host == null ? "Your friend" : host.name) + " went offline.");
        }
        sp.started = true;
        boolean both = direct && host.allowDirect;
        push(host.uuid, start(sp, me, true, both));
        push(me.uuid, start(sp, host, false, both));
        return frame("ok", "id", sp.id);
    }

    private static JsonObject start(Spar sp, Account with, boolean host, boolean direct) {
        JsonObject s = frame("spar_start", "id", sp.id);
        s.addProperty("with", with.uuid);
        s.addProperty("name", with.name);
        s.addProperty("host", host);
        s.addProperty("direct", direct);
        s.addProperty("rules", sp.rules);
        s.addProperty("drill", sp.drill);
        s.addProperty("firstTo", sp.firstTo);
        return s;
    }

    private JsonObject sparCancel(Account me, Spar sp) {
        if (sp == null || sp.side(me.uuid) < 0) return frame("ok");
        spars.remove(sp.id);
        endRelay(sp);
        String other = sp.side(me.uuid) == 0 ? sp.to : sp.from;
        // An invite not yet answered, taken back by the invited player, is a decline.
        JsonObject f = frame(!sp.started && other.equals(sp.from) ? "spar_declined" : "spar_cancel", "id", sp.id);
        f.addProperty("from", me.uuid);
        push(other, f);
        return frame("ok");
    }

    private JsonObject signal(Account me, Spar sp, String data) {
        if (sp == null || !sp.started || sp.side(me.uuid) < 0) return error("No such spar.");
        JsonObject s = frame("signal", "id", sp.id);
        s.addProperty("from", me.uuid);
        s.addProperty("data", data);
        push(sp.side(me.uuid) == 0 ? sp.to : sp.from, s);
        return frame("ok");
    }

    // ----- the relay -----

    private synchronized void relayJoined(Spar sp, String uuid, Channel ch) {
        int side = sp.side(uuid);
        Channel old = sp.relay[side];
        sp.relay[side] = ch;
        if (old != null) bye(old, 1000, "taken by another socket");
        Channel other = sp.relay[1 - side];
        send(ch, relayFrame(other != null));
        if (other != null) send(other, relayFrame(true));
    }

    private synchronized void relayLeft(Spar sp, String uuid, Channel ch) {
        int side = sp.side(uuid);
        if (sp.relay[side] != ch) return;
        sp.relay[side] = null;
        Channel other = sp.relay[1 - side];
        if (other != null) send(other, relayFrame(false));
    }

    private void relay(Spar sp, String uuid, BinaryWebSocketFrame b) {
        Channel other;
        synchronized (this) {
            other = sp.relay[1 - sp.side(uuid)];
        }
        if (other != null) other.writeAndFlush(new BinaryWebSocketFrame(b.content().retainedDuplicate()));
    }

    private static JsonObject relayFrame(boolean peerHere) {
        JsonObject r = frame("relay");
        r.addProperty("peerHere", peerHere);
        return r;
    }

    private static void endRelay(Spar sp) {
        for (Channel c : sp.relay) if (c != null) bye(c, 1000, "spar over");
    }

    /** Ends a WebSocket as a service does: a close frame, then the connection is cut. */
    private static void bye(Channel ch, int code, String reason) {
        ch.writeAndFlush(new CloseWebSocketFrame(code, reason)).addListener(ChannelFutureListener.CLOSE);
    }

    // ----- plumbing -----

    private Account byName(String name) {
        for (Account a : accounts.values()) if (a.name.equalsIgnoreCase(name)) return a;
        return null;
    }

    private JsonObject presence(Account a) {
        JsonObject p = new JsonObject();
        boolean online = sockets.containsKey(a.uuid);
        p.addProperty("online", online);
        if (online) {
            for (String k : new String[] {"state", "mc"}) if (a.status.has(k)) p.add(k, a.status.get(k));
            if (a.shareServer && a.status.has("server")) p.add("server", a.status.get("server"));
        }
        if (a.last > 0) p.addProperty("last", a.last);
        return p;
    }

    private void presenceToFriends(Account me) {
        JsonObject p = frame("presence", "uuid", me.uuid);
        p.add("p", presence(me));
        for (String f : me.friends) push(f, p);
    }

    private JsonObject person(Account a, boolean withPresence) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", a.uuid);
        o.addProperty("name", a.name);
        if (withPresence) o.add("p", presence(a));
        return o;
    }

    private JsonObject person(String t, Account a) {
        JsonObject o = person(a, true);
        o.addProperty("t", t);
        return o;
    }

    private JsonObject personFrame(String t, Account a) {
        JsonObject o = person(a, false);
        o.addProperty("t", t);
        return o;
    }

    private static JsonObject settingsOf(Account a) {
        JsonObject s = new JsonObject();
        s.addProperty("shareServer", a.shareServer);
        s.addProperty("allowDirect", a.allowDirect);
        s.addProperty("allowChat", a.allowChat);
        return s;
    }

    private void push(String uuid, JsonObject frame) {
        Channel ch = sockets.get(uuid);
        if (ch != null) send(ch, frame);
    }

    private static void send(Channel ch, JsonObject frame) {
        ch.writeAndFlush(new TextWebSocketFrame(frame.toString()));
    }

    private static JsonObject frame(String t) {
        JsonObject o = new JsonObject();
        o.addProperty("t", t);
        return o;
    }

    private static JsonObject frame(String t, String k, String v) {
        JsonObject o = frame(t);
        o.addProperty(k, v);
        return o;
    }

    private static JsonObject error(String msg) {
        return frame("error", "msg", msg);
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }
}
