// Stand-in for the game's SkinManager: a profile's skin, or the default one while it is unknown.
package net.minecraft.client.resources;

import java.util.function.Supplier;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.PlayerSkin;

public class SkinManager {
    public Supplier<PlayerSkin> createLookup(GameProfile profile, boolean requireSecure) {
        return () -> DefaultPlayerSkin.get(profile.id());
    }
}
