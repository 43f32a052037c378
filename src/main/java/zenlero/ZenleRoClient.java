package zenlero;

import net.fabricmc.api.ClientModInitializer;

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
        LOG.info("[ZenleRo] client started");
    }

    /** Runs after each client tick: every part that ticks. */
    public static void tick(Minecraft mc) {
        safe("server tps", () -> ServerTps.tick(mc));
        safe("shield clock", () -> ShieldClock.tick(mc));
        safe("streaks", () -> Streaks.tick(mc));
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
