// Stand-in for the game's ParticleEngine: particles are not drawn, so it only counts them.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;

public class ParticleEngine {
    /** Emitters made so far. */
    public int emitters;

    public void createTrackingEmitter(Entity entity, ParticleOptions particle) {
        createTrackingEmitter(entity, particle, 3);
    }

    public void createTrackingEmitter(Entity entity, ParticleOptions particle, int lifetime) {
        emitters++;
    }
}
