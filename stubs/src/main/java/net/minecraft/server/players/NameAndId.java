// Stand-in for the game's NameAndId: a player's id and name.
package net.minecraft.server.players;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

public record NameAndId(UUID id, String name) {
    public NameAndId(GameProfile profile) {
        this(profile.id(), profile.name());
    }
}
