// Stand-in for the game's online services.
package net.minecraft.server;

import com.mojang.authlib.minecraft.MinecraftSessionService;

public record Services(MinecraftSessionService sessionService) {
    /** Without a network no account can be looked up, so every answer is empty. */
    public net.minecraft.server.players.ProfileResolver profileResolver() {
        return id -> java.util.Optional.empty();
    }
}
