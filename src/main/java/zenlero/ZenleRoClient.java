package zenlero;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;

import zenlero.client.BarsHud;
import zenlero.client.ClientHudButton;
import zenlero.client.FeatherModules;
import zenlero.client.HudEditorScreen;
import zenlero.client.InfoHud;
import zenlero.client.ModsTest;
import zenlero.client.ScreenMods;
import zenlero.client.StreakAura;
import zenlero.compat.Mc;
import zenlero.replay.Recorder;
import zenlero.replay.SessionRecorder;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The client entrypoint: wires every part of the mod into the game. */
public class ZenleRoClient implements ClientModInitializer {
    private static final Logger LOG = LoggerFactory.getLogger("zenlero");

    /** The live fight tracker. */
    public static final Fight FIGHT = new Fight();

    @Override
    public void onInitializeClient() {
        HudLayers.addLast("panel", Hud::render, false);
        HudLayers.addLast("streaks", Streaks::render, false);
        InfoHud.register();
        BarsHud.register();
        ScreenMods.register();
        ClientHudButton.register();
        StreakAura.register();
        ModsTest.register();
        HudLayers.addLast("smooth_probe", zenlero.arena.SmoothProbe::frame, false);
        zenlero.arena.ArenaFile.setUp();
        zenlero.beat.Track.setUp();
        HudLayers.addLast("streak_pop", zenlero.beat.StreakPop::render, false);
        // A session part still recording is written out before the game closes.
        ClientLifecycleEvents.CLIENT_STOPPING.register(mc -> safe("session save", () -> { SessionRecorder.quit(); Recorder.flushSave(); }));
        // The log lines handed in so far are on disk before the game closes.
        ClientLifecycleEvents.CLIENT_STOPPING.register(mc -> LogWriter.flush(2000));
        zenlero.online.Online.spar = zenlero.arena.Spar::event;
        // In the title screen the friends key opens ZenleRo online too.
        net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.AFTER_INIT.register((mc, screen, w, h) -> {
            if (screen instanceof net.minecraft.client.gui.screens.TitleScreen) Mc.onKey(screen, Keys.friends, () -> mc.gui.setScreen(new FriendsScreen(screen)));
        });
        LOG.info("[ZenleRo] client started");
        // The /ghost bot runs on the server the client hosts (singleplayer).
        net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> zenlero.ghost.Ghosts.register(dispatcher));
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK.register(server -> safe("ghosts", () -> zenlero.ghost.Ghosts.tick(server)));
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SERVER_STOPPING.register(zenlero.ghost.Ghosts::removeAll);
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
        safe("arena", () -> zenlero.arena.Arena.tick(mc));
        // The arena key opens the arena menu.
        safe("arena key", () -> {
            // In a spar it leaves when pressed twice.
            while (Keys.arena.consumeClick()) if (mc.player != null && mc.gui.screen() == null && !zenlero.arena.Spar.arenaKey()) mc.gui.setScreen(new ArenaMenu());
        });
        // The friends key opens ZenleRo online.
        safe("friends key", () -> {
            while (Keys.friends.consumeClick()) if (mc.gui.screen() == null) mc.gui.setScreen(new FriendsScreen(null));
        });
        safe("online", () -> OnlineGame.tick(mc));
        safe("spar", () -> zenlero.arena.Spar.tick(mc));
        // Right Shift opens the HUD editor in game.
        safe("hud editor key", () -> {
            boolean down = Mc.keyDown(344);
            if (down && !hudKey && mc.player != null && mc.gui.screen() == null) mc.gui.setScreen(new HudEditorScreen(null));
            hudKey = down;
        });
        safe("recorder", () -> Recorder.tick(mc, FIGHT));
        safe("testbot", () -> zenlero.arena.TestBot.tick(mc));
    }

    /** Whether Right Shift, the HUD editor key, was down at the last tick. */
    private static boolean hudKey;

    /** Runs one part's hook; a failure is logged under the part's name and the game goes on. */
    public static void safe(String what, Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            LOG.error("[ZenleRo] {} failed", what, e);
        }
    }
}
