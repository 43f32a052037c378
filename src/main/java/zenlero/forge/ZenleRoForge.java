/*
 * Forge entry point for a client-only mod that accepts any server version and declares Minecraft
 * 1.8.9; Forge's initialization event builds a ZenleRoClient and runs its client setup.
 */
package zenlero.forge;

import zenlero.ZenleRoClient;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;

@Mod(modid = "zenlero", clientSideOnly = true, useMetadata = true,
        acceptableRemoteVersions = "*", acceptedMinecraftVersions = "[1.8.9]")
public final class ZenleRoForge {
    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        new ZenleRoClient().onInitializeClient();
    }
}
