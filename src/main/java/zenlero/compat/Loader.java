package zenlero.compat;

import java.nio.file.Path;

import net.minecraft.launchwrapper.Launch;

/** Small filesystem bridges to the game and config directories. */
public final class Loader {
    private Loader() {}

    public static Path gameDir() { return Launch.minecraftHome.toPath(); }

    /**
     * This is recomputed from the launch home on every call. Nothing is cached.
     */
    public static Path configDir() { return gameDir().resolve("config"); }
}
