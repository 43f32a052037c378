// Stand-in for the game's MobEffectInstance: an effect with its time left and level.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;
    private final Holder<MobEffect> effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    public ParticleOptions getParticleOptions() {
        return effect.value();
    }

    /**
     * Fixed true, like showIcon; the game's instance returns the flags it was made with.
     */
    public boolean isVisible() {
        return true;
    }

    public boolean showIcon() {
        return true;
    }

    /** One tick less, the effect acting on the entity where it does; false once it ran out. */
    public boolean tick(LivingEntity entity) {
        if (effect.value().shouldApplyEffectTickThisTick(duration, amplifier)) effect.value().applyEffectTick(entity, amplifier);
        if (isInfiniteDuration()) return true;
        return --duration > 0;
    }

    @Override
    public int compareTo(MobEffectInstance other) {
        // Duration alone, so endless effects sort first; the game compares more.
        return Integer.compare(duration, other.duration);
    }
}
