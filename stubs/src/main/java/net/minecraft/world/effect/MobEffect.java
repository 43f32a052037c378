// Stand-in for the game's MobEffect: a status effect by name, and what it does on the ticks it acts.
package net.minecraft.world.effect;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class MobEffect implements ParticleOptions {
    private final String name;

    public MobEffect(String name) {
        this.name = name;
    }

    public Component getDisplayName() {
        return Component.literal(name);
    }

    /** Whether the effect acts on this tick of its time left; a plain one never does. */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    /** What the effect does to the entity on a tick it acts. */
    public void applyEffectTick(LivingEntity entity, int amplifier) {}
}
