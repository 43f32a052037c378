package zenlero;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.loader.impl.launch.knot.Knot;

/** Starts the program as its start does (same loader, mixins applied) on scripted actions. */
public final class Start {
    private Start() {}

    /** Runs the actions in a fresh game dir; answers what the program printed. */
    public static String run(Path gameDir, String... actions) throws Exception {
        return run(gameDir, new BufferedReader(new StringReader(String.join("\n", actions) + "\n")));
    }

    /** Runs the program on the lines the reader gives; answers what it printed. */
    public static String run(Path gameDir, BufferedReader in) throws Exception {
        System.setProperty("fabric.gameDir", gameDir.toString());
        // Ticks run at once here, unless a test asks for the game's pace.
        if (System.getProperty("standin.tickMillis") == null) System.setProperty("standin.tickMillis", "0");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // The mod's log goes to standard error; it is read with what the player sees.
        try (PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8)) {
            System.setErr(out);
            Knot.launch(in, out);
        } finally {
            System.setErr(err);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** A class as the running program loaded it. */
    public static Class<?> loaded(String name) throws ClassNotFoundException {
        return Class.forName(name, false, Knot.loader());
    }
}
