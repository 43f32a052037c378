// Stand-in for the game's MobEffects: the effects the mod names, and those its screenshot review gives.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public final class MobEffects {
    public static final Holder<MobEffect> INSTANT_DAMAGE = of("instant_damage", "Instant Damage");
    public static final Holder<MobEffect> INSTANT_HEALTH = of("instant_health", "Instant Health");
    public static final Holder<MobEffect> SPEED = of("speed", "Speed");
    public static final Holder<MobEffect> STRENGTH = of("strength", "Strength");
    /**
     * Poison and wither never act in this stub; in the game both deal damage over time.
     */
    public static final Holder<MobEffect> POISON = of("poison", "Poison");
    public static final Holder<MobEffect> WITHER = of("wither", "Wither");
    public static final Holder<MobEffect> REGENERATION = of("regeneration", new RegenerationMobEffect("Regeneration"));
    public static final Holder<MobEffect> HUNGER = of("hunger", new HungerMobEffect("Hunger"));
    public static final Holder<MobEffect> RESISTANCE = of("resistance", "Resistance");

    private MobEffects() {
    }

    private static Holder<MobEffect> of(String id, String name) {
        return of(id, new MobEffect(name));
    }

    private static Holder<MobEffect> of(String id, MobEffect effect) {
        return new Holder.Reference<>(ResourceKey.create("mob_effect", id), effect);
    }
}
