package zenlero;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The client entrypoint: wires every part of the mod into the game. */
public class ZenleRoClient implements ClientModInitializer {
    private static final Logger LOG = LoggerFactory.getLogger("zenlero");

    @Override
    public void onInitializeClient() {
        LOG.info("[ZenleRo] client started");
        // The /ghost bot runs on the server the client hosts (singleplayer).
        net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> zenlero.ghost.Ghosts.register(dispatcher));
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK.register(server -> safe("ghosts", () -> zenlero.ghost.Ghosts.tick(server)));
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SERVER_STOPPING.register(zenlero.ghost.Ghosts::removeAll);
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
