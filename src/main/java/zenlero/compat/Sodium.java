package zenlero.compat;

import java.lang.reflect.Method;

import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Tells Sodium about an arena chunk the level just lit, so its chunk tracker knows to draw it.
 *
 * Reached through reflection so that zenlero needn't be built against Sodium: the calls do nothing if
 * these classes and methods aren't found.
 */
public final class Sodium {

    private Sodium() {
    }

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger("zenlero");

    /** Whether the lookup has been made, and what it found (`ChunkTrackerHolder.get` and `onChunkStatusAdded`). */
    private static boolean looked;
    /**
     * Both are null until find succeeds. get goes back to null after a failed call, and that turns
     * chunkLit off for the rest of the session.
     */
    private static Method get, added;

    /** The status flags passed with each chunk; replaced by Sodium's own FLAG_ALL when it is found. */
    private static int all = 3;

    /** Looks up Sodium's chunk tracker methods once. */
    private static boolean find() {
        // Only the first call looks anything up; later calls just report that outcome, failure
        // included.
        if (looked) {
            return get != null;
        }
        looked = true;
        if (!net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded("sodium")) {
            return false; // no Sodium, nothing to tell
        }
        try {
            Class<?> holder = Class.forName("net.caffeinemc.mods.sodium.client.render.chunk.map.ChunkTrackerHolder");
            Class<?> tracker = Class.forName("net.caffeinemc.mods.sodium.client.render.chunk.map.ChunkTracker");
            try { // keep the default flags if ChunkStatus.FLAG_ALL isn't there
                all = Class.forName(
                        "net.caffeinemc.mods.sodium.client.render.chunk.map.ChunkStatus")
                        .getField("FLAG_ALL").getInt(null);
            } catch (ReflectiveOperationException ignored) {
            }
            // added is looked up before get, so get is non-null only when both were found; that is
            // why only get is tested.
            added = tracker.getMethod("onChunkStatusAdded", int.class, int.class, int.class);
            get = holder.getMethod("get", ClientLevel.class);
            LOG.info("[zenlero] Sodium is loaded: arena chunks are announced to its chunk tracker");
        } catch (ReflectiveOperationException | LinkageError e) {
            get = null; // nothing found, nothing called
            LOG.warn("[zenlero] Sodium is loaded but its chunk tracker wasn't found ({}): "
                    + "the arena may not show", e.toString());
        }
        return get != null;
    }

    /** Announces the chunk to Sodium's chunk tracker with all status flags. */
    public static void chunkLit(ClientLevel level, int chunkX, int chunkZ) {
        if (!find()) {
            return;
        }
        try {
            // A null tracker skips this one chunk without turning the calls off.
            Object chunkTracker = get.invoke(null, level);
            if (chunkTracker != null) {
                added.invoke(chunkTracker, chunkX, chunkZ, all);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // added keeps its value, but find now returns false, so neither method is reached
            // again.
            get = null; // stop calling once it has failed
            LOG.warn("[zenlero] couldn't tell Sodium about an arena chunk ({})", e.toString());
        }
    }
}
