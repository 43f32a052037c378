/*
 * Lets outside code resync or clear a living entity's effect particles and read the synced-data
 * key they are stored under.
 */
package zenlero.mixin;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes how a living entity syncs and clears its potion-effect particles, and their data key. */
@Mixin(LivingEntity.class)
public interface EffectParticlesAccess {
    @Invoker("updateSynchronizedMobEffectParticles")
    void zenlero$syncEffectParticles();

    @Invoker("removeEffectParticles")
    void zenlero$clearEffectParticles();

    @Accessor("DATA_EFFECT_PARTICLES")
    static EntityDataAccessor<List<ParticleOptions>> zenlero$particlesKey() {
        // Mixin supplies the real body; this throw runs only if the accessor is not applied.
        throw new AssertionError();
    }
}
