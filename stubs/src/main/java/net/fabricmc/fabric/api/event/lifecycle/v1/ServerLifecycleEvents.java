// Stand-in for Fabric API's server lifecycle events; the stand-in server fires its stopping.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>(all -> server -> {
        for (ServerStopping callback : all) callback.onServerStopping(server);
    });

    private ServerLifecycleEvents() {}

    @FunctionalInterface
    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}
