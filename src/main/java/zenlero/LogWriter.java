package zenlero;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Appends lines to the mod's log files off the game thread, in the order they were handed in. */
public final class LogWriter {
    private static final Logger LOG = LoggerFactory.getLogger("zenlero");
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ZenleRo log writer");
        t.setDaemon(true);
        return t;
    });

    private LogWriter() {}

    /** Appends text to the file; a new file starts with the header, when there is one. */
    public static void append(Path file, String header, String text) {
        WRITER.execute(() -> {
            try {
                Files.createDirectories(file.getParent());
                String out = header != null && !Files.exists(file) ? header + text : text;
                Files.writeString(file, out, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                LOG.warn("[ZenleRo] could not write {}", file, e);
            }
        });
    }

    /** Waits up to the given time for the lines handed in so far to be written. */
    public static void flush(int timeoutMs) {
        Future<?> done = WRITER.submit(() -> {});
        try {
            done.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LOG.warn("[ZenleRo] log writer still busy after {} ms", timeoutMs);
        }
    }
}
