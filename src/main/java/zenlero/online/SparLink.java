package zenlero.online;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

/**
 * Encrypted duplex link between two sparring players, over the ZenleRo relay WebSocket and, where
 * both ends allow it, a punched direct UDP path.
 *
 * <p>Every frame is sealed by {@link SparCrypto} under keys exchanged over the signaling channel
 * ({@link #onSignal}), so the relay that forwards it sees ciphertext only. The first byte of every
 * sealed plaintext is the frame type.</p>
 *
 * <p>{@link #send} is fire-and-forget; {@link #sendReliable} is acked cumulatively and resent until
 * it lands, and delivered in order. Both paths are pinged separately; a fresh direct path wins and
 * the relay stays open as a fallback. Ten silent seconds end the link. The caller is never
 * blocked — every outcome surfaces as inbound messages, {@link #up()} and
 * {@link #closedReason()}.</p>
 */
public final class SparLink {

    /**
     * Ordinals go on the wire as the path tag of PING and PONG (RELAY 1, DIRECT 2). Reordering the
     * constants changes what the peer's echoes mean.
     */
    public enum Path { NONE, RELAY, DIRECT }

    /** Diagnostic log sink — null to drop. */
    public interface Log { void log(String line); }

    /** A decrypted inbound message. {@code reliable} says which class it arrived on. */
    public static final class Msg {
        public final boolean reliable;
        public final byte[] data;
        Msg(boolean reliable, byte[] data) { this.reliable = reliable; this.data = data; }
    }

    // === Frame types (byte 0 of every sealed plaintext) ===
    static final int DATA = 1, RELIABLE = 2, ACK = 3, PING = 4, PONG = 5, PROBE = 6;
    /** Leading byte of a direct-path datagram, so it can never collide with a STUN datagram. */
    static final byte UDP_MARK = (byte) 0xA5;

    // === Take-down / retry ceilings ===
    static final int CONNECT_GIVE_UP_MS = 25_000; // keys + one working path
    static final int SILENT_MS = 10_000;          // established link gone silent -> closed
    static final int DIRECT_WAIT_MS = 5_000;      // max wait for a first direct frame before relay-only
    static final int DIRECT_STALE_MS = 3_000;     // no direct traffic this long -> relay source-of-truth
    static final String STUN_HOST = "stun.cloudflare.com";
    static final int STUN_PORT = 3478;

    private final String base, token, id;
    private final boolean host, direct;
    private final Consumer<String> signaler;
    private final Log log;

    private final SparCrypto crypto = new SparCrypto();
    private final ConcurrentLinkedQueue<Msg> inbox = new ConcurrentLinkedQueue<>();

    private final java.util.concurrent.ExecutorService relaySender =
            java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "ZenleRo spar relay send");
                t.setDaemon(true);
                return t;
            });

    private final long started = System.currentTimeMillis();
    private volatile String closed;

    private volatile String theirKey;
    private volatile long keySentAt, keyEchoAt, lastHeard;

    private volatile Ws relay;
    private volatile boolean relayConnecting, relayPeerHere;
    private volatile long relayRetryAt;
    private volatile int relayTries;

    private volatile DatagramSocket udp;
    private volatile boolean udpTried, stunDone, candidatesSent, directHeard,
            directConfirmed, directGaveUp;
    private volatile long udpOpenedAt, stunSentAt, directDeadline, lastDirectPong, lastProbe, candEchoAt;
    private volatile int stunTries;
    private volatile InetSocketAddress directPeer, stunMapped;
    private volatile List<InetSocketAddress> peerCandidates;
    private final byte[] stunTx = new byte[12];

    /**
     * Stays -1 until the first pong on that path.
     */
    private volatile int rttRelay = -1, rttDirect = -1;
    private volatile long lastPing, lastStats;
    private volatile Path lastPath = Path.NONE;

    private final java.util.concurrent.atomic.AtomicLong sentRelay = new java.util.concurrent.atomic.AtomicLong();
    private final java.util.concurrent.atomic.AtomicLong sentDirect = new java.util.concurrent.atomic.AtomicLong();
    private final java.util.concurrent.atomic.AtomicLong gotRelay = new java.util.concurrent.atomic.AtomicLong();
    private final java.util.concurrent.atomic.AtomicLong gotDirect = new java.util.concurrent.atomic.AtomicLong();
    private final java.util.concurrent.atomic.AtomicLong bad = new java.util.concurrent.atomic.AtomicLong();
    private final java.util.concurrent.atomic.AtomicLong resent = new java.util.concurrent.atomic.AtomicLong();

    // === Reliable send / receive state (guarded by {@code lock}) ===
    private final Object lock = new Object();
    /**
     * Both counters start at 1, so an ack of 0 means nothing is held yet.
     */
    private int nextSeq = 1, recvNext = 1;
    /** seq -> frame to resend until acked. */
    private final java.util.TreeMap<Integer, Pending> unacked = new java.util.TreeMap<>();
    /** Out-of-order arrivals parked until the gap fills. */
    private final java.util.TreeMap<Integer, byte[]> early = new java.util.TreeMap<>();

    private static final class Pending {
        final byte[] frame; // [RELIABLE, seq BE, plaintext…] — re-sealed on every resend
        long sentAt;
        Pending(byte[] frame) { this.frame = frame; }
    }

    private SparLink(String base, String token, String id, boolean host, boolean direct,
                     Consumer<String> signaler, Log log) {
        this.base = base;
        this.token = token;
        this.id = id;
        this.host = host;
        this.direct = direct;
        this.signaler = signaler;
        this.log = log;
        // A random transaction id, shared by all our STUN requests.
        new java.security.SecureRandom().nextBytes(stunTx);
    }

    /**
     * Start the link and the connection in the background: sends our key over signaling, connects
     * the relay WebSocket, and (with {@code direct}) punches a UDP path.
     */
    public static SparLink start(String base, String token, String id, boolean host,
                                 boolean direct, Consumer<String> signaler, Log log) {
        SparLink l = new SparLink(base, token, id, host, direct, signaler, log);
        l.sendKey();
        Thread t = new Thread(l::loop, "ZenleRo spar link");
        t.setDaemon(true);
        t.start();
        return l;
    }

    /**
     * Send an application payload best-effort: encrypted, fire-and-forget, lost on any hiccup.
     * No-op until the keys agree.
     */
    public void send(byte[] data) {
        transmit(frame(DATA, -1, data), null, null);
    }

    /**
     * Send an application payload reliably: encrypted, acked end to end, resent until it lands.
     * The sender is never blocked.
     */
    public void sendReliable(byte[] data) {
        Pending p;
        synchronized (lock) {
            int seq = nextSeq++;
            p = new Pending(frame(RELIABLE, seq, data));
            unacked.put(seq, p);
        }
        // The seq is taken and queued before sending. If nothing went out, sentAt stays 0, so the
        // next manager step finds the frame due and retries it.
        if (transmit(p.frame, null, null)) p.sentAt = System.currentTimeMillis();
    }

    /**
     * Next decrypted inbound message, oldest first, or null — non-blocking. Reliable messages
     * arrive exactly once and in order.
     */
    public Msg poll() {
        return inbox.poll();
    }

    /** Why the link closed (safe to show), or null while it is open. */
    public String closedReason() {
        return closed;
    }

    /** True while the link has carried traffic recently and has not been closed. */
    public boolean up() {
        // At least one decrypted frame is needed, so a link that never heard the peer is not up.
        return closed == null && lastHeard > 0 && System.currentTimeMillis() - lastHeard < SILENT_MS;
    }

    public Path path() {
        return currentPath();
    }

    public int ping() {
        Path p = currentPath();
        // Returns -1 when there is no path or its RTT hasn't been measured yet.
        return p == Path.DIRECT ? rttDirect : p == Path.RELAY ? rttRelay : -1;
    }

    /** Status line: path and ping, or the connection state. Never player content. */
    public String describe() {
        if (closed != null) return "Closed";
        Path p = currentPath();
        if (p == Path.NONE || lastHeard == 0) return theirKey == null ? "Connecting (keys)" : "Connecting";
        int ping = ping();
        String path = p == Path.DIRECT ? "Direct"
                : (direct && directGaveUp) ? "Relay (direct failed)" : "Relay";
        return ping < 0 ? path : path + " " + ping + " ms";
    }

    /** One-line counters for the debug readout. */
    public String stats() {
        int wait;
        synchronized (lock) {
            wait = unacked.size();
        }
        return String.format(
                "%s \u00b7 relay %s (peer %s, rtt %d) sent %d got %d"
                        + " \u00b7 direct %s (rtt %d) sent %d got %d"
                        + " \u00b7 bad %d \u00b7 resent %d \u00b7 waiting acks %d \u00b7 keys %s",
                describe(),
                relay != null ? "open" : relayConnecting ? "connecting" : "closed",
                relayPeerHere ? "here" : "away", rttRelay, sentRelay.get(), gotRelay.get(),
                !direct ? "off" : directConfirmed ? "open"
                        : directGaveUp ? "failed" : udp != null ? "punching" : "starting",
                rttDirect, sentDirect.get(), gotDirect.get(), bad.get(), resent.get(), wait,
                crypto.ready() ? crypto.fingerprint() : "-");
    }

    /** Fingerprint of the agreed keys. */
    public String fingerprint() {
        return crypto.fingerprint();
    }

    /** Tear the whole link down: closes the socket, the relay and the sender. Idempotent. */
    public void close(String reason) {
        if (closed != null) return;
        closed = reason == null ? "closed" : reason;
        log("closed: " + closed + " · " + stats());
        Ws w = relay;
        relay = null;
        if (w != null) w.close(1000, "bye");
        DatagramSocket u = udp;
        if (u != null) u.close();
        relaySender.shutdown();
    }

    /**
     * Feed a signaling payload from the peer. Absorbs their key (deriving the shared keys on first
     * receipt) and their candidate set; anything malformed is ignored.
     */
    public void onSignal(String data) {
        if (closed != null || data == null) return;
        JsonObject msg;
        try {
            com.google.gson.JsonElement el = new JsonParser().parse(data);
            if (!el.isJsonObject()) return;
            msg = el.getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        if (msg.has("key")) {
            String key = msg.get("key").getAsString();
            if (theirKey == null) {
                try {
                    crypto.derive(key, id, host);
                    theirKey = key;
                    log("keys agreed (" + crypto.fingerprint() + ")");
                    sendKey(); // echo so the peer derives too
                } catch (Exception e) {
                    close("your friend's game sent a bad key");
                }
            } else if (key.equals(theirKey) && System.currentTimeMillis() - keyEchoAt > 1000) {
                keyEchoAt = System.currentTimeMillis(); // they probably missed ours
                sendKey();
            }
        }
        if (msg.has("udp") && direct && msg.get("udp").isJsonArray()) {
            List<InetSocketAddress> cands = new ArrayList<>();
            for (com.google.gson.JsonElement el : msg.getAsJsonArray("udp")) {
                InetSocketAddress a = literal(el.getAsString());
                // At most 8 candidates are kept, and entries that are not IPv4 literals are
                // skipped.
                if (a != null && cands.size() < 8) cands.add(a);
            }
            boolean first = peerCandidates == null;
            peerCandidates = java.util.Collections.unmodifiableList(cands);
            if (first) {
                // The deadline starts only on the first candidate set; repeats replace the list
                // without extending it.
                directDeadline = System.currentTimeMillis() + DIRECT_WAIT_MS;
                log("direct: friend's addresses in (" + cands.size() + "), punching");
            } else if (candidatesSent && System.currentTimeMillis() - candEchoAt > 1000) {
                // A repeat means they probably missed ours — send them again.
                candEchoAt = System.currentTimeMillis();
                // Clearing the flag makes the next stepDirect resend our candidates, at most once
                // a second.
                candidatesSent = false;
            }
        }
    }

    private void sendKey() {
        keySentAt = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("v", 1);
        o.addProperty("key", crypto.publicKey());
        signal(o.toString());
    }

    private void signal(String json) {
        try {
            // A throwing signaler is logged and swallowed, so the manager loop and onSignal carry
            // on.
            signaler.accept(json);
        } catch (RuntimeException e) {
            log("signal failed: " + e.getClass().getSimpleName());
        }
    }

    /** Parse an IPv4 "a.b.c.d:port" literal, or null. */
    static InetSocketAddress literal(String ip) {
        // Five port digits can't overflow parseInt. Octets over 255, and ports of 0 or above
        // 65535, are rejected below.
        if (ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}:\\d{1,5}")) return null;
        String[] parts = ip.split(":");
        String[] oct = parts[0].split("\\.");
        byte[] raw = new byte[4];
        for (int i = 0; i < 4; i++) {
            int n = Integer.parseInt(oct[i]);
            if (n > 255) return null;
            raw[i] = (byte) n;
        }
        int port = Integer.parseInt(parts[1]);
        if (port < 1 || port > 65535) return null;
        try {
            // Given four raw bytes, getByAddress does no name lookup.
            return new InetSocketAddress(InetAddress.getByAddress(raw), port);
        } catch (IOException e) {
            return null;
        }
    }

    // === Manager loop ===

    private void loop() {
        while (closed == null) {
            try {
                step();
            } catch (RuntimeException e) {
                // A failing step is logged and the loop keeps running; only close or interruption
                // ends it.
                log("link: " + e);
            }
            try {
                // The 50 ms tick sets the resolution of every timer here.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void step() {
        long now = System.currentTimeMillis();
        if (theirKey == null) {
            // Our key is resent every second until theirs arrives.
            if (now - keySentAt >= 1000) sendKey();
            if (now - started > CONNECT_GIVE_UP_MS) {
                close("your friend's game didn't answer");
            }
            return; // nothing else can start without both keys
        }

        // Keep the relay warm, whatever the direct path is doing, (re)connecting with backoff —
        // a dead relay must never break what already works over direct.
        if (relay == null && !relayConnecting && now >= relayRetryAt && relayTries < 20) {
            connectRelay();
        }

        if (direct) {
            stepDirect(now);
        }

        if (now - lastPing >= 1000) {
            lastPing = now;
            // Measure the relay whenever it could be needed: not confirmed, silent, or periodic
            // refresh.
            if (relay != null && (!directConfirmed
                    || now - lastDirectPong > DIRECT_STALE_MS || now / 1000 % 5 == 0)) {
                ping(Path.RELAY);
            }
            if (directConfirmed && udp != null) ping(Path.DIRECT);
        }

        // Retransmit unacked reliable messages (re-sealed on every attempt).
        int rtt = Math.max(rttRelay, rttDirect);
        // The timeout is twice the slower path's RTT, floored at 200 ms, or 400 ms while neither
        // path is measured. An RTT of 60 gives 200; an RTT of 150 gives 300.
        long rto = Math.max(200, rtt > 0 ? rtt * 2L : 400);
        List<Pending> due = new ArrayList<>();
        synchronized (lock) {
            for (Pending p : unacked.values()) {
                if (now - p.sentAt >= rto) due.add(p);
            }
        }
        for (Pending p : due) {
            if (transmit(p.frame, null, null)) {
                p.sentAt = now;
                resent.incrementAndGet();
            }
        }

        Path p = currentPath();
        if (p != lastPath) {
            log("path: " + lastPath + " -> " + p);
            lastPath = p;
        }
        // If the peer was never heard, give up after 25 s; once heard, close after 10 s of
        // silence.
        if (lastHeard == 0 && now - started > CONNECT_GIVE_UP_MS) {
            close("couldn't reach your friend's game");
        } else if (lastHeard > 0 && now - lastHeard > SILENT_MS) {
            close("lost the connection to your friend");
        } else if (log != null && now - lastStats >= 5000) {
            lastStats = now;
            log(stats());
        }
    }

    private Path currentPath() {
        long now = System.currentTimeMillis();
        Ws w = relay;
        boolean relayUp = w != null && w.open();
        // Direct stays preferred while its last pong is under 3 s old. Even when stale, it stays
        // preferred as long as the relay is down, since it is then the only route.
        boolean directUp = directConfirmed && udp != null && directPeer != null
                && (now - lastDirectPong < DIRECT_STALE_MS || !relayUp);
        return directUp ? Path.DIRECT : relayUp ? Path.RELAY : Path.NONE;
    }

    // === Relay transport ===

    private void connectRelay() {
        relayConnecting = true;
        // Connecting blocks, so it runs on its own thread; relayConnecting keeps step() from
        // starting a second attempt.
        Thread t = new Thread(() -> {
            final java.util.concurrent.atomic.AtomicReference<Ws> self =
                    new java.util.concurrent.atomic.AtomicReference<>();
            try {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                Ws w = Ws.connect(
                        base.replaceFirst("^http", "ws") + "/v1/relay/" + id,
                        headers, new Ws.Listener() {
                            @Override public void text(String data) {
                                try {
                                    JsonObject m = new JsonParser().parse(data).getAsJsonObject();
                                    if ("relay".equals(Online.str(m, "t"))) {
                                        relayPeerHere = Online.bool(m, "peerHere");
                                        log("relay: friend " + (relayPeerHere ? "here" : "away"));
                                    }
                                } catch (RuntimeException ignored) {
                                }
                            }

                            @Override public void binary(byte[] data) {
                                handle(data, Path.RELAY, null);
                            }

                            @Override public void closed(int code, String reason) {
                                // Only clear the field if it still holds this socket, so the late
                                // close of an older socket can't drop a newer one.
                                if (relay == self.get()) relay = null;
                                relayRetryAt = System.currentTimeMillis() + 1000;
                                if (SparLink.this.closed == null) {
                                    log("relay closed (" + code + ")");
                                }
                            }
                        }, 10_000, 60_000);
                self.set(w);
                // A close() during the blocking connect leaves this socket unpublished and shuts
                // it here.
                if (closed != null) {
                    w.close(1000, "bye");
                    return;
                }
                relay = w;
                relayTries = 0;
                log("relay connected");
            } catch (Ws.HttpStatus hs) {
                relayRetryAt = System.currentTimeMillis() + (hs.status == 404 ? 700 : 2000);
                log("relay answered " + hs.status);
                // 99 is past the cap of 20 tries in step(), so no further connect is attempted.
                if (hs.status == 401 || hs.status == 403) relayTries = 99; // access refused: stop retrying
            } catch (java.io.IOException e) {
                relayRetryAt = System.currentTimeMillis() + 2000;
                log("relay: " + e.getClass().getSimpleName());
            } finally {
                // This also runs after a success, so a connected relay leaves the count at 1.
                relayTries++;
                relayConnecting = false;
            }
        }, "ZenleRo spar relay");
        t.setDaemon(true);
        t.start();
    }

    // === Direct path (UDP punch) ===

    private void stepDirect(long now) {
        if (directGaveUp) return;

        if (!udpTried) {
            udpTried = true;
            try {
                DatagramSocket s = new DatagramSocket(0);
                // The 500 ms timeout lets the reader notice a close between packets.
                s.setSoTimeout(500);
                udp = s;
                udpOpenedAt = now;
                Thread t = new Thread(() -> readUdp(s), "ZenleRo spar udp");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                giveUpDirect("no UDP socket");
                return;
            }
        }
        DatagramSocket s = udp;
        if (s == null) return;

        // At most three requests go out, 500 ms apart, all with the same transaction id so an
        // answer to any of them matches.
        if (!stunDone && stunTries < 3 && now - stunSentAt >= 500) {
            stunSentAt = now;
            stunTries++;
            try {
                byte[] req = new byte[20]; // 0x0001 Binding Request, cookie 2112A442
                req[1] = 0x01;
                req[4] = 0x21;
                req[5] = 0x12;
                req[6] = (byte) 0xA4;
                req[7] = 0x42;
                System.arraycopy(stunTx, 0, req, 8, 12);
                s.send(new DatagramPacket(req, req.length,
                        // The zenlero.stunHost property points it at another host, e.g. on a machine
                        // that can't reach the public one.
                        new InetSocketAddress(InetAddress.getByName(
                                System.getProperty("zenlero.stunHost", STUN_HOST)), STUN_PORT)));
            } catch (IOException e) {
                log("stun: " + e.getClass().getSimpleName());
            }
        }

        // Our candidates go out once STUN has answered, or after 1.6 s without it, so the local
        // addresses still reach the peer.
        if (!candidatesSent && (stunDone || now - udpOpenedAt > 1600)) {
            candidatesSent = true;
            com.google.gson.JsonArray arr = new com.google.gson.JsonArray();
            int port = s.getLocalPort();
            InetSocketAddress mapped = stunMapped;
            if (mapped != null) {
                arr.add(new com.google.gson.JsonPrimitive(
                        mapped.getAddress().getHostAddress() + ":" + mapped.getPort()));
            }
            for (String ip : localAddresses()) {
                arr.add(new com.google.gson.JsonPrimitive(ip + ":" + port));
            }
            JsonObject o = new JsonObject();
            o.addProperty("v", 1);
            o.add("udp", arr);
            signal(o.toString());
            log("direct: our addresses sent (" + arr.size()
                    + (mapped == null ? ", no STUN answer" : "") + ")");
            // No candidates from them yet: allow a little longer before giving up.
            if (peerCandidates == null) directDeadline = now + DIRECT_WAIT_MS + 3000;
        }

        // Punch from known candidates; give up once the deadline passes unconfirmed.
        List<InetSocketAddress> peer = peerCandidates;
        if (!directConfirmed) {
            if (directDeadline > 0 && now > directDeadline) {
                giveUpDirect("no direct frame within 5 s");
                return;
            }
            // Probes go to every candidate every 100 ms to open NAT mappings, and their content is
            // ignored on arrival. Only a direct PONG confirms the path, so pinging starts once a
            // direct frame has been heard.
            if (peer != null && now - lastProbe >= 100) {
                lastProbe = now;
                for (InetSocketAddress a : peer) {
                    transmit(new byte[]{PROBE}, Path.DIRECT, a);
                }
                if (directHeard && directPeer != null) ping(Path.DIRECT);
            }
        }
    }

    private void giveUpDirect(String why) {
        // A confirmed direct path is never torn down here.
        if (directGaveUp || directConfirmed) return;
        directGaveUp = true;
        log("direct failed (" + why + "): staying on the relay");
        DatagramSocket s = udp;
        udp = null;
        if (s != null) s.close();
    }

    private static List<String> localAddresses() {
        List<String> out = new ArrayList<>();
        // Loopback goes first and counts toward the limit of four, leaving room for three
        // site-local IPv4 addresses.
        out.add("127.0.0.1"); // same-host testing and links
        try {
            java.util.Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis != null && nis.hasMoreElements() && out.size() < 4) {
                NetworkInterface ni = nis.nextElement();
                if (!ni.isUp() || ni.isLoopback() || ni.isVirtual()) continue;
                for (java.util.Enumeration<InetAddress> a = ni.getInetAddresses();
                     a.hasMoreElements() && out.size() < 4; ) {
                    InetAddress addr = a.nextElement();
                    if (addr instanceof Inet4Address && addr.isSiteLocalAddress()) {
                        out.add(addr.getHostAddress());
                    }
                }
            }
        } catch (IOException ignored) {
        }
        return out;
    }

    private void readUdp(DatagramSocket s) {
        // One buffer serves every read. Each packet is copied out before handling because the next
        // receive overwrites it. Datagrams over 8192 bytes are truncated.
        byte[] buf = new byte[8192];
        while (closed == null && !s.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                s.receive(p);
            } catch (java.net.SocketTimeoutException e) {
                continue;
            } catch (IOException e) {
                return;
            }
            int len = p.getLength();
            // A STUN message has its two top bits clear and the magic cookie in bytes 4 to 7. Our
            // datagrams start with 0xA5, binary 10100101, whose top bits are 10, so they never
            // take this branch.
            if (len >= 20 && (buf[0] & 0xC0) == 0
                    && buf[4] == 0x21 && buf[5] == 0x12 && buf[6] == (byte) 0xA4
                    && buf[7] == 0x42) {
                stun(java.util.Arrays.copyOf(buf, len));
            } else if (len > 1 && buf[0] == UDP_MARK) {
                handle(java.util.Arrays.copyOfRange(buf, 1, len),
                        Path.DIRECT, p.getSocketAddress());
            }
        }
    }

    /** Pull XOR-MAPPED-ADDRESS out of a STUN binding response, fail closed on shape. */
    private void stun(byte[] s) {
        if ((s[0] & 0xFF) != 0x01 || (s[1] & 0xFF) != 0x01) return; // binding success only
        // Bytes 8 to 19 must echo our transaction id; answers to anything else are dropped.
        for (int i = 0; i < 12; i++) if (s[8 + i] != stunTx[i]) return; // our transaction only
        int bodyLen = ((s[2] & 0xFF) << 8) | (s[3] & 0xFF);
        // The scan stops at the received length even when the header claims a longer body.
        int end = Math.min(s.length, 20 + bodyLen);
        InetSocketAddress found = null;
        for (int i = 20; i + 4 <= end; ) {
            int type = ((s[i] & 0xFF) << 8) | (s[i + 1] & 0xFF);
            int len = ((s[i + 2] & 0xFF) << 8) | (s[i + 3] & 0xFF);
            if (i + 4 + len > end) break;
            // Family byte 0x01 is IPv4. Any other family, or a value under 8 bytes, is skipped.
            if ((type == 0x0020 || type == 0x0001) && len >= 8 && s[i + 4 + 1] == 0x01) {
                boolean xor = type == 0x0020;
                // The XOR form hides the port under the cookie's top 16 bits and the address under
                // cookie bytes 4 to 7. Port 0x1234 arrives as 0x3326.
                int port = (((s[i + 4 + 2] & 0xFF) << 8) | (s[i + 4 + 3] & 0xFF))
                        ^ (xor ? 0x2112 : 0);
                byte[] raw = new byte[4];
                for (int b = 0; b < 4; b++) {
                    raw[b] = (byte) (s[i + 4 + 4 + b] ^ (xor ? s[4 + b] : 0));
                }
                try {
                    found = new InetSocketAddress(InetAddress.getByAddress(raw), port);
                } catch (IOException ignored) {
                }
                if (xor) break; // XOR-MAPPED wins over the plain address
            }
            // Attribute values are padded to 4-byte boundaries: a 5-byte value advances i by 4 + 8
            // = 12.
            i += 4 + ((len + 3) & ~3);
        }
        // Only the first usable answer is kept; later responses to repeated requests are ignored.
        if (found != null && !stunDone) {
            stunMapped = found;
            stunDone = true;
            log("stun: public address known");
        }
    }

    // === Frames ===

    private static byte[] frame(int type, int seq, byte[] body) {
        // A seq of -1 means no sequence field. DATA is 1 + n bytes; RELIABLE is 5 + n, with the
        // seq big-endian in bytes 1 to 4.
        int head = seq >= 0 ? 5 : 1;
        byte[] out = new byte[head + body.length];
        out[0] = (byte) type;
        if (seq >= 0) {
            out[1] = (byte) (seq >>> 24);
            out[2] = (byte) (seq >>> 16);
            out[3] = (byte) (seq >>> 8);
            out[4] = (byte) seq;
        }
        System.arraycopy(body, 0, out, head, body.length);
        return out;
    }

    private static int intAt(byte[] b, int o) {
        return ((b[o] & 0xFF) << 24) | ((b[o + 1] & 0xFF) << 16)
                | ((b[o + 2] & 0xFF) << 8) | (b[o + 3] & 0xFF);
    }

    /**
     * Seal and transmit one frame. {@code path} null = the current best path. Direct datagrams
     * get the UDP marker byte in front of the sealed frame.
     */
    private boolean transmit(byte[] plain, Path path, InetSocketAddress dest) {
        // False means nothing went out: the link is closed, keys aren't agreed, there is no path,
        // or the send failed. Reliable senders then keep their old sentAt.
        if (closed != null || !crypto.ready()) return false;
        Path p = path != null ? path : currentPath();
        if (p == Path.NONE) return false;
        byte[] sealed;
        try {
            sealed = crypto.seal(plain);
        } catch (Exception e) {
            return false;
        }
        if (p == Path.DIRECT) {
            DatagramSocket s = udp;
            InetSocketAddress d = dest != null ? dest : directPeer;
            if (s == null || d == null) return false;
            // The mark sits outside the seal, so the reader can sort datagrams before decrypting.
            byte[] gram = new byte[sealed.length + 1];
            gram[0] = UDP_MARK;
            System.arraycopy(sealed, 0, gram, 1, sealed.length);
            try {
                s.send(new DatagramPacket(gram, gram.length, d));
            } catch (IOException e) {
                return false;
            }
            sentDirect.incrementAndGet();
            return true;
        }
        Ws w = relay;
        if (w == null || !w.open()) return false;
        // Hand off to the dedicated sender so a slow/blocked WebSocket write can never stall
        // the link's manager loop.
        try {
            // The frame counts as sent once queued. A failed write shows only as a missing ack or
            // pong.
            relaySender.execute(() -> {
                try {
                    w.sendBinary(sealed);
                } catch (IOException ignored) {
                }
            });
        } catch (RuntimeException e) {
            return false;
        }
        sentRelay.incrementAndGet();
        return true;
    }

    private void ping(Path path) {
        byte[] b = new byte[10];
        b[0] = PING;
        SparCrypto.putLong(b, 1, System.nanoTime());
        b[9] = (byte) path.ordinal(); // path under test, so the answer only credits that path
        transmit(b, path, null);
    }

    private void handle(byte[] wire, Path path, SocketAddress from) {
        byte[] plain = crypto.open(wire);
        if (plain == null || plain.length == 0) {
            bad.incrementAndGet();
            return;
        }
        long now = System.currentTimeMillis();
        // Frames that fail to open don't count as traffic and can't keep the link up.
        lastHeard = now;
        InetSocketAddress src = from instanceof InetSocketAddress ? (InetSocketAddress) from : null;
        if (path == Path.DIRECT) {
            gotDirect.incrementAndGet();
            // Only datagrams that decrypted reach this point, so only those can move the reply
            // address.
            if (src != null) directPeer = src; // follow their NAT mapping
            directHeard = true;
        } else {
            gotRelay.incrementAndGet();
        }
        switch (plain[0]) {
            case DATA:
                inbox.add(new Msg(false, java.util.Arrays.copyOfRange(plain, 1, plain.length)));
                break;
            case RELIABLE: {
                // Truncated frames are dropped without counting as bad.
                if (plain.length < 5) return;
                int seq = intAt(plain, 1);
                int ackTo;
                synchronized (lock) {
                    // A duplicate with seq below recvNext is neither delivered nor parked. It is
                    // still acked below, so a sender whose ack was lost stops resending.
                    if (seq == recvNext) {
                        inbox.add(new Msg(true,
                                java.util.Arrays.copyOfRange(plain, 5, plain.length)));
                        recvNext++;
                        byte[] parked;
                        while ((parked = early.remove(recvNext)) != null) {
                            inbox.add(new Msg(true, parked));
                            recvNext++;
                        }
                    } else if (seq > recvNext && early.size() < 1024) {
                        early.put(seq, java.util.Arrays.copyOfRange(plain, 5, plain.length));
                    }
                    // Example: recvNext is 3 and seq 5 arrives. It is parked, and the ack still
                    // says 2.
                    ackTo = recvNext - 1; // cumulative: everything up to here is held
                }
                byte[] ack = new byte[5]; // ack on the arrival path
                ack[0] = ACK;
                ack[1] = (byte) (ackTo >>> 24);
                ack[2] = (byte) (ackTo >>> 16);
                ack[3] = (byte) (ackTo >>> 8);
                ack[4] = (byte) ackTo;
                // On the direct path, the ack goes to this datagram's own source rather than to
                // directPeer.
                transmit(ack, path, path == Path.DIRECT ? src : null);
                break;
            }
            case ACK:
                if (plain.length < 5) return;
                synchronized (lock) {
                    // The ack is cumulative: every pending seq up to and including the acked one
                    // is dropped. With {3, 4, 5} pending, ACK 4 leaves only 5. ACK 0 clears
                    // nothing, since sequence numbers start at 1.
                    unacked.headMap(intAt(plain, 1), true).clear();
                }
                break;
            case PING: {
                if (plain.length < 10) return;
                // The clone keeps the timestamp and path tag in bytes 1 to 9.
                byte[] pong = plain.clone();
                pong[0] = PONG; // echo timestamp and path byte back on the same path
                transmit(pong, path, path == Path.DIRECT ? src : null);
                break;
            }
            case PONG: {
                if (plain.length < 10) return;
                // Both timestamps come from our own System.nanoTime, because the peer echoes ours
                // back; the peer's clock never enters.
                long ms = Math.max(0, (System.nanoTime() - SparCrypto.getLong(plain, 1)) / 1_000_000L);
                // Credit only the path under test.
                if (path == Path.DIRECT && plain[9] == (byte) Path.DIRECT.ordinal()) {
                    // The smoothed RTT keeps three quarters of the old value: 40 ms old and 80 ms
                    // new give (120 + 80) / 4 = 50 ms. The first sample is taken as is.
                    rttDirect = rttDirect < 0 ? (int) ms : (rttDirect * 3 + (int) ms) / 4;
                    lastDirectPong = now;
                    if (!directConfirmed && !directGaveUp) {
                        directConfirmed = true;
                        log("direct path open (" + ms + " ms)");
                    }
                } else if (plain[9] == (byte) Path.RELAY.ordinal()) {
                    rttRelay = rttRelay < 0 ? (int) ms : (rttRelay * 3 + (int) ms) / 4;
                }
                break;
            }
            case PROBE:
            default:
                break; // probes only exist to open the NAT; unknown types are ignored
        }
    }

    private void log(String line) {
        if (log != null) {
            try {
                log.log("[spar] " + line);
            } catch (RuntimeException ignored) {
            }
        }
    }
}
