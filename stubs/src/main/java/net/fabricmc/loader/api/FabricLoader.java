// Stand-in for Fabric Loader's public API.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.fabricmc.loader.impl.FabricLoaderImpl;

/**
 * Unlike Fabric Loader's interface, this one declares no getAllMods or getEnvironmentType.
 */
public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    Path getGameDir();

    Path getConfigDir();

    boolean isModLoaded(String id);

    java.util.Optional<ModContainer> getModContainer(String id);
}
