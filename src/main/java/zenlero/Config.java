package zenlero;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zenlero.arena.Kit;
import zenlero.client.ClientMods;
import zenlero.ghost.GhostSettings;

/** The mod's settings, kept as JSON in the config dir; the field names are the keys. */
public final class Config {
    private static final Logger LOG = LoggerFactory.getLogger("zenlero");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Spar "first to" choices; 0 means no round limit. */
    public static final int[] FIRST_TO = {1, 2, 3, 5, 7, 10, 0};

    /** The settings in use, read from the file at the start. */
    public static Config INSTANCE = load();

    // Aim drill: close, reach, far or mixed; standing, swimming or mixed.
    public String aimDistance = "reach";
    public String aimTarget = "standing";
    // Pot chase drill: the runner's Speed level (0 = none), its pace, your Poison level and how you get Speed.
    public int chaseBotSpeed = 0;
    public String chasePace = "sprint";
    public int chasePoison = 1;
    public int chaseSpeedLevel = 1;
    public String chaseYourSpeed = "drink";
    // Combo drill: "free" is the plain sprint combo, anything else the uppercut combo.
    public String comboStyle = "uppercut";
    // Class names of the other clients' HUD editor screens, once seen.
    public String featherHudEditor;
    public String lunarHudEditor;
    // The arena ghost: its settings, simulated lag, your kit, position easing.
    public GhostSettings ghost = new GhostSettings();
    public boolean ghostLaggy = false;
    public boolean ghostSameKit = true;
    public boolean ghostSmooth = true;
    // Kits; null until first edited.
    public Kit.Loadout kitYou;
    public Kit.Loadout kitGhost;
    public ClientMods mods = new ClientMods();
    // Online stays off until you turn it on after its intro.
    public boolean online;
    public boolean onlineAlerts = true;
    // Pot drills: Harming level, the health to aim for, the targets' Speed and whether they move.
    public int potHarming = 1;
    public String potHealth = "close";
    public int potSpeed = 0;
    public String potTargets = "still";
    public boolean recordFights = true;
    public boolean recordSessions = false;
    // XP repair: "kills" or "bottles".
    public String repairXp = "bottles";
    // Blocks kept under your feet in replay terrain; 0 or less keeps the full height.
    public int replayDepth = 32;
    public boolean replayTrack = true;
    public boolean serverVelocity = false;
    public boolean skipLaggy = true;
    public int sparFirstTo = 3;
    // Spear drill ghost: spear, sword or auto.
    public String spearGhost = "auto";
    // Sumo ring: small, medium or large.
    public String sumoRing = "medium";
    public boolean timeBar = true;
    public boolean unbreakable = false;
    // Your simulated ping in the arena, in ms.
    public int yourPing = 0;

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("zenlero.json");
    }

    /** Reads the file; a missing or broken file gives the defaults. */
    private static Config load() {
        Path file = file();
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file)) {
                Config c = GSON.fromJson(in, Config.class);
                if (c != null) {
                    if (c.mods == null) c.mods = new ClientMods();
                    if (c.ghost == null) c.ghost = new GhostSettings();
                    return c;
                }
            } catch (IOException | RuntimeException e) {
                LOG.warn("[ZenleRo] could not read {}, using defaults", file, e);
            }
        }
        return new Config();
    }

    /** Writes the settings in use to the file. */
    public static void save() {
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(INSTANCE));
        } catch (IOException e) {
            LOG.warn("[ZenleRo] could not save {}", file, e);
        }
    }
}
