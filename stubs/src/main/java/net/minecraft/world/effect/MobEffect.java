// Stand-in for the game's MobEffect: a status effect by name.
package net.minecraft.world.effect;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;

public class MobEffect implements ParticleOptions {
    private final String name;

    public MobEffect(String name) {
        this.name = name;
    }

    public Component getDisplayName() {
        return Component.literal(name);
    }
}
