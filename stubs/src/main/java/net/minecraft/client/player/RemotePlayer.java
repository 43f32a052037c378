// Stand-in for the game's RemotePlayer: another player, as the client shows it. The server moves it
// and deals its damage; the client only keeps it where it is told.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.damagesource.DamageSource;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
        noPhysics = true;
    }

    /** Its health is the server's business. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }
}
