// Stand-in for the game's ProfileResolver: finds an account's profile by its id.
package net.minecraft.server.players;

import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

public interface ProfileResolver {
    Optional<GameProfile> fetchById(UUID id);
}
