package zenlero;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import zenlero.arena.Arena;
import zenlero.arena.ArenaFile;
import zenlero.arena.SmoothProbe;
import zenlero.arena.Spar;
import zenlero.arena.TestBot;
import zenlero.beat.StreakPop;
import zenlero.beat.Track;
import zenlero.client.BarsHud;
import zenlero.client.ClientHudButton;
import zenlero.client.FeatherModules;
import zenlero.client.HudEditorScreen;
import zenlero.client.InfoHud;
import zenlero.client.ModsTest;
import zenlero.client.ScreenMods;
import zenlero.client.StreakAura;
import zenlero.compat.Mc;
import zenlero.ghost.Ghosts;
import zenlero.online.Online;
import zenlero.replay.Recorder;
import zenlero.replay.SessionRecorder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The client entrypoint: wires every part of the mod into the game. */
public class ZenleRoClient implements ClientModInitializer {
    private static final Logger LOG = LoggerFactory.getLogger("zenlero");

    /** The live fight tracker. */
    public static final Fight FIGHT = new Fight();

    /** Whether Right Shift, the HUD editor key, was down at the last tick. */
    private static boolean hudKey;

    @Override
    public void onInitializeClient() {
        HudLayers.addLast("panel", Hud::render, false);
        HudLayers.addLast("streaks", Streaks::render, false);
        HudLayers.addLast("smooth_probe", SmoothProbe::frame, false);
        HudLayers.addLast("streak_pop", StreakPop::render, false);
        InfoHud.register();
        BarsHud.register();
        ScreenMods.register();
        ClientHudButton.register();
        StreakAura.register();
        ModsTest.register();
        ArenaFile.setUp();
        Track.setUp();
        Online.spar = Spar::event;
        // In the title screen the friends key opens ZenleRo online too.
        ScreenEvents.AFTER_INIT.register((mc, screen, w, h) -> {
            if (screen instanceof TitleScreen) Mc.onKey(screen, Keys.friends, () -> mc.gui.setScreen(new FriendsScreen(screen)));
        });
        // A session part still recording is written out, and the log lines handed in so far are
        // on disk, before the game closes.
        ClientLifecycleEvents.CLIENT_STOPPING.register(mc -> safe("session save", () -> {
            SessionRecorder.quit();
            Recorder.flushSave();
        }));
        ClientLifecycleEvents.CLIENT_STOPPING.register(mc -> LogWriter.flush(2000));
        // The /ghost bot runs on the server the client hosts (singleplayer).
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> Ghosts.register(dispatcher));
        ServerTickEvents.END_SERVER_TICK.register(server -> safe("ghosts", () -> Ghosts.tick(server)));
        ServerLifecycleEvents.SERVER_STOPPING.register(Ghosts::removeAll);
        LOG.info("[ZenleRo] client started");
    }

    /** Runs after each client tick: every part that ticks. */
    public static void tick(Minecraft mc) {
        // Before the arena starts a new round, so the fight sees the one that ended.
        safe("fight", () -> FIGHT.tick(mc));
        safe("server tps", () -> ServerTps.tick(mc));
        safe("shield clock", () -> ShieldClock.tick(mc));
        safe("streaks", () -> Streaks.tick(mc));
        safe("info hud", () -> InfoHud.tick(mc));
        safe("screen mods", () -> ScreenMods.tick(mc));
        safe("feather", () -> FeatherModules.tick(mc));
        safe("sounds", () -> SoundWatch.tick(mc));
        safe("mods test", () -> ModsTest.tick(mc));
        safe("layout check", () -> LayoutCheck.tick(mc));
        safe("arena", () -> Arena.tick(mc));
        // The arena key opens the arena menu; in a spar, pressed twice, it leaves.
        safe("arena key", () -> {
            while (Keys.arena.consumeClick()) {
                if (mc.player != null && mc.gui.screen() == null && !Spar.arenaKey()) mc.gui.setScreen(new ArenaMenu());
            }
        });
        // The friends key opens ZenleRo online.
        safe("friends key", () -> {
            while (Keys.friends.consumeClick()) if (mc.gui.screen() == null) mc.gui.setScreen(new FriendsScreen(null));
        });
        safe("online", () -> OnlineGame.tick(mc));
        safe("spar", () -> Spar.tick(mc));
        // Right Shift opens the HUD editor in game.
        safe("hud editor key", () -> {
            boolean down = Mc.keyDown(344);
            if (down && !hudKey && mc.player != null && mc.gui.screen() == null) mc.gui.setScreen(new HudEditorScreen(null));
            hudKey = down;
        });
        safe("recorder", () -> Recorder.tick(mc, FIGHT));
        safe("testbot", () -> TestBot.tick(mc));
    }

    /** Runs one part's hook; a failure is logged under the part's name and the game goes on. */
    public static void safe(String what, Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            LOG.error("[ZenleRo] {} failed", what, e);
        }
    }
}
