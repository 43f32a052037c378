package zenlero.compat;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.MoveSimulationType;

/**
 * A client player whose movement is simulated on both server and client.
 */
public abstract class SimulatedPlayer extends AbstractClientPlayer {

    protected SimulatedPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public MoveSimulationType getMoveSimulationType() {
        // Movement for this player is simulated on the client too, not left to the server alone.
        return MoveSimulationType.SERVER_AND_CLIENT;
    }
}
