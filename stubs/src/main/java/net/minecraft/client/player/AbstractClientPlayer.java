// Stand-in for the game's AbstractClientPlayer: a player in the client's level.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    private final net.minecraft.world.entity.InterpolationHandler interpolation = new net.minecraft.world.entity.InterpolationHandler();
    public net.minecraft.world.entity.InterpolationHandler getInterpolation() { return interpolation; }
    /** The player's own skin is known from their profile; the default one stands for it. */
    public net.minecraft.world.entity.player.PlayerSkin getSkin() {
        return net.minecraft.client.resources.DefaultPlayerSkin.get(getUUID());
    }

    protected GameType gameMode() {
        return GameType.SURVIVAL;
    }

    @Override
    public boolean isSpectator() {
        return gameMode() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode() == GameType.CREATIVE;
    }
}
