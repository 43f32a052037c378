package zenlero.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import zenlero.HudLayers;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import org.slf4j.LoggerFactory;

/**
 * Feather's built-in versions of the extended gameplay information modules.
 * <p>
 * When Feather is installed, the modules Feather draws itself are left to it. This class
 * mirrors Feather's module state, read from the settings of the profile Feather names in
 * {@code configuration/current.profile}, and keeps four flags that tell the rest of the
 * mod which modules to leave alone.
 * <p>
 * A daemon thread polls the profile file once a second and re-reads it when its timestamp
 * changes; every 30 polls it also re-resolves which profile is current.
 */
public final class FeatherModules {

    /**
     * Written only by the watcher thread and read from others, so each flag is volatile; the four
     * are written one at a time, so a reader can briefly see a mix of old and new values.
     */
    public static volatile boolean saturation;
    public static volatile boolean armorBar;
    public static volatile boolean itemDespawn;
    public static volatile boolean keystrokes;

    /**
     * Replaced whole on each re-read, never edited in place, so a reader that copies it once sees
     * one consistent profile.
     */
    private static volatile JsonObject profile;
    private static Path file;
    /**
     * -1 matches no real timestamp, so the next poll always parses the file.
     */
    private static long modified = -1;
    private static boolean started;
    private static boolean logged;

    private FeatherModules() {
    }

    /** Enabled flag for one Feather module. */
    public static boolean on(String module) {
        return on(module, null);
    }

    /** Enabled flag for one Feather module, and for one flag inside it where given. */
    public static boolean on(String module, String flag) {
        // Without Feather, or before the first successful read, every module reads as off.
        if (!HudLayers.FEATHER) return false;
        JsonObject p = profile;
        if (p == null) return false;
        JsonElement element = p.get(module);
        if (element == null || !element.isJsonObject()) return false;
        JsonObject m = element.getAsJsonObject();
        return yes(m.get("enabled")) && (flag == null || yes(m.get(flag)));
    }

    /** True when Feather's string-encoded boolean reads "true". */
    private static boolean yes(JsonElement element) {
        // Accepts a JSON boolean or a string in any case, since both give "true" from getAsString.
        return element != null && element.isJsonPrimitive() && "true".equalsIgnoreCase(element.getAsString());
    }

    /** True when a Feather string-encoded boolean is present and reads "false". */
    private static boolean off(JsonObject p, String module, String flag) {
        JsonElement m = p == null ? null : p.get(module);
        JsonElement f = m != null && m.isJsonObject() ? m.getAsJsonObject().get(flag) : null;
        // A missing flag does not count as off; only an explicit "false" does.
        return f != null && f.isJsonPrimitive() && "false".equalsIgnoreCase(f.getAsString());
    }

    /** Starts the watcher thread the first time a client tick runs. */
    public static void tick(Minecraft client) {
        // Guards against starting a second watcher thread.
        if (started || !HudLayers.FEATHER) return;
        started = true;
        Thread watcher = new Thread(FeatherModules::watch, "ZenleRo Feather settings");
        // Daemon, so the watcher never keeps the game process alive on exit.
        watcher.setDaemon(true);
        watcher.setPriority(Thread.NORM_PRIORITY - 1);
        watcher.start();
    }

    /** Polls the active profile once a second and re-reads it when the file changes. */
    private static void watch() {
        int tick = 0;
        while (true) {
            try {
                // The first poll (tick 0) and every 30th poll re-read current.profile; the others
                // only check the timestamp.
                look(tick % 30 == 0);
            } catch (Throwable ignored) {
                // Keep watching after any failure.
            }
            try {
                Thread.sleep(1000);
                tick++;
            } catch (InterruptedException ignored) {
                // An interrupt is the only way the watcher stops.
                return;
            }
        }
    }

    /** Re-resolves and re-reads the active profile file. */
    private static void look(boolean reread) {
        try {
            if (file == null || reread) {
                Path cfg = FabricLoader.getInstance().getGameDir().resolve("feather").resolve("configuration");
                // trim drops the trailing newline or spaces around the profile name.
                String name = Files.readString(cfg.resolve("current.profile"), StandardCharsets.UTF_8).trim();
                Path found = cfg.resolve("profiles").resolve(name + ".json");
                if (!found.equals(file)) {
                    file = found;
                    modified = -1; // a different profile file is reread at once
                }
            }
            long stamp = Files.getLastModifiedTime(file).toMillis();
            // An unchanged file skips both the parse and the flag update below.
            if (stamp == modified) return;
            profile = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            // Set only after a successful parse, so a half-written file is retried on the next
            // poll.
            modified = stamp;
        } catch (Exception e) {
            return; // no readable Feather profile: the flags keep their last state
        }

        // saturation only counts when one of its overlay modes is on.
        boolean sat = on("saturation")
                && (on("saturation", "saturationOverlay") || on("saturation", "foodGainOverlay")
                        || on("saturation", "saturationGainOverlay"));
        boolean armor = on("armorBar");
        boolean despawn = on("itemdespawn");
        // keystrokes only counts when its HUD is not explicitly switched off.
        boolean keys = on("keystrokes") && !off(profile, "keystrokes", "hudEnabled1");

        // Compared before the writes below, against the previous poll's values.
        boolean changed = keystrokes != keys || armorBar != armor || itemDespawn != despawn || saturation != sat;
        saturation = sat;
        armorBar = armor;
        itemDespawn = despawn;
        keystrokes = keys;

        // Log which modules are left to Feather the first time and whenever that changes.
        if (changed || !logged) {
            logged = true;
            StringBuilder owned = new StringBuilder();
            if (sat) owned.append("saturation");
            if (armor) owned.append(owned.length() == 0 ? "" : ", ").append("armorBar");
            if (despawn) owned.append(owned.length() == 0 ? "" : ", ").append("itemdespawn");
            if (keys) owned.append(owned.length() == 0 ? "" : ", ").append("keystrokes");
            LoggerFactory.getLogger("zenlero").info(
                    "[zenlero] Feather's own modules that ZenleRo leaves to Feather: {}",
                    owned.length() == 0 ? "none (ZenleRo draws its own)" : owned.toString());
        }
    }
}
