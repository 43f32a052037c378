package zenlero.replay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.stats.StatFileWriter;
import net.minecraft.world.World;

/**
 * The point of view during playback. A real {@link EntityPlayerSP} that always reports itself as
 * a spectator.
 */
public final class ReplayCamera extends EntityPlayerSP {

    public ReplayCamera(Minecraft mc, World world, net.minecraft.client.network.NetHandlerPlayClient netHandler, StatFileWriter stats) {
        super(mc, world, netHandler, stats);
    }

    /**
     * Always true, with no way to switch it off, so the camera stays a spectator for its whole
     * life.
     */
    @Override
    public boolean func_175149_v() { // isSpectator, the entity must believe it is one
        return true;
    }
}
