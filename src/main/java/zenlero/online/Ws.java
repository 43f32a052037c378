package zenlero.online;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.net.http.WebSocketHandshakeException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

/**
 * A small WebSocket client over the JDK's own. Whole messages come in through the listener, sends
 * go out one at a time, and closed() is called exactly once, however the socket ends.
 */
final class Ws {
    interface Listener {
        void text(String message);
        void binary(byte[] data);
        void closed(int code, String reason);
        /** The socket is open: called before its first message is handed on. */
        default void opened(Ws ws) {}
    }

    /** The service refused the handshake with this HTTP status. */
    static final class HttpStatus extends IOException {
        final int status;
        HttpStatus(int status) { super("HTTP " + status); this.status = status; }
    }

    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    /** One daemon thread watches every socket for silence. */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ZenleRo ws timer");
        t.setDaemon(true);
        return t;
    });

    private final Listener listener;
    private final AtomicBoolean done = new AtomicBoolean();
    private volatile WebSocket socket;
    private volatile long heard = System.currentTimeMillis();
    private volatile ScheduledFuture<?> watch;

    private Ws(Listener listener) { this.listener = listener; }

    /** Opens the socket; blocks until it is open. A refused handshake throws HttpStatus. */
    static Ws connect(String url, Map<String, String> headers, Listener listener,
                      int connectTimeoutMs, int idleTimeoutMs) throws IOException {
        Ws ws = new Ws(listener);
        WebSocket.Builder b = CLIENT.newWebSocketBuilder().connectTimeout(Duration.ofMillis(connectTimeoutMs));
        headers.forEach(b::header);
        try {
            ws.socket = b.buildAsync(URI.create(url), ws.new Reader()).get(connectTimeoutMs * 2L, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof WebSocketHandshakeException h) throw new HttpStatus(h.getResponse().statusCode());
            if (e.getCause() instanceof IOException io) throw io;
            throw new IOException(e.getCause());
        } catch (TimeoutException e) {
            throw new IOException("connect timed out");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        }
        // Nothing heard for idleTimeoutMs ends the socket as a lost connection.
        ws.heard = System.currentTimeMillis();
        ws.watch = TIMER.scheduleWithFixedDelay(() -> {
            if (System.currentTimeMillis() - ws.heard > idleTimeoutMs) {
                ws.socket.abort();
                ws.finish(1006, "timed out");
            }
        }, 1, 1, TimeUnit.SECONDS);
        if (ws.done.get()) ws.watch.cancel(false);
        return ws;
    }

    void sendText(String text) throws IOException {
        send(socket -> socket.sendText(text, true));
    }

    void sendBinary(byte[] data) throws IOException {
        send(socket -> socket.sendBinary(ByteBuffer.wrap(data), true));
    }

    /** The JDK socket takes one send at a time, so senders wait their turn here. */
    private synchronized void send(Function<WebSocket, CompletionStage<WebSocket>> op) throws IOException {
        if (done.get()) throw new IOException("closed");
        try {
            op.apply(socket).toCompletableFuture().get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof IOException io ? io : new IOException(e.getCause());
        } catch (TimeoutException e) {
            throw new IOException("send timed out");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        }
    }

    /** Says goodbye to the other end; the listener hears closed() right away. */
    void close(int code, String reason) {
        WebSocket s = socket;
        if (s != null && !done.get()) {
            try {
                // The other end gets a second to answer the close before the connection is cut.
                s.sendClose(code, reason).whenComplete((w, e) -> TIMER.schedule(s::abort, 1, TimeUnit.SECONDS));
            } catch (RuntimeException e) {
                s.abort();
            }
        }
        finish(code, reason);
    }

    /** True until the socket closed, from either end. */
    boolean open() {
        return !done.get();
    }

    static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finish(int code, String reason) {
        if (!done.compareAndSet(false, true)) return;
        ScheduledFuture<?> w = watch;
        if (w != null) w.cancel(false);
        listener.closed(code, reason);
    }

    /** Puts fragments back together and hands whole messages on. */
    private final class Reader implements WebSocket.Listener {
        private final StringBuilder text = new StringBuilder();
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        @Override public void onOpen(WebSocket s) {
            socket = s;
            listener.opened(Ws.this);
            s.request(1);
        }

        @Override public CompletionStage<?> onText(WebSocket s, CharSequence data, boolean last) {
            heard = System.currentTimeMillis();
            text.append(data);
            if (last) {
                String m = text.toString();
                text.setLength(0);
                if (!done.get()) listener.text(m);
            }
            s.request(1);
            return null;
        }

        @Override public CompletionStage<?> onBinary(WebSocket s, ByteBuffer data, boolean last) {
            heard = System.currentTimeMillis();
            byte[] part = new byte[data.remaining()];
            data.get(part);
            bytes.writeBytes(part);
            if (last) {
                byte[] m = bytes.toByteArray();
                bytes.reset();
                if (!done.get()) listener.binary(m);
            }
            s.request(1);
            return null;
        }

        @Override public CompletionStage<?> onPing(WebSocket s, ByteBuffer message) {
            heard = System.currentTimeMillis();
            s.request(1);
            return null;
        }

        @Override public CompletionStage<?> onPong(WebSocket s, ByteBuffer message) {
            heard = System.currentTimeMillis();
            s.request(1);
            return null;
        }

        @Override public CompletionStage<?> onClose(WebSocket s, int code, String reason) {
            finish(code, reason);
            return null;
        }

        @Override public void onError(WebSocket s, Throwable error) {
            finish(1006, error.toString());
        }
    }
}
