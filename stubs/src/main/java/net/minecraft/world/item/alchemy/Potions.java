// Stand-in for the game's Potions: the potions the mod names, with their effects.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Builds eight potion holders, each keyed by its name under the potion registry key and holding
 * one effect; PotionContents.is matches them by identity.
 */
public final class Potions {
    public static final Holder<Potion> HARMING = of("harming", new MobEffectInstance(MobEffects.INSTANT_DAMAGE, 1, 0));
    public static final Holder<Potion> STRONG_HARMING = of("strong_harming", new MobEffectInstance(MobEffects.INSTANT_DAMAGE, 1, 1));
    public static final Holder<Potion> POISON = of("poison", new MobEffectInstance(MobEffects.POISON, 900, 0));
    public static final Holder<Potion> LONG_POISON = of("long_poison", new MobEffectInstance(MobEffects.POISON, 1800, 0));
    public static final Holder<Potion> STRONG_POISON = of("strong_poison", new MobEffectInstance(MobEffects.POISON, 432, 1));
    public static final Holder<Potion> SWIFTNESS = of("swiftness", new MobEffectInstance(MobEffects.SPEED, 3600, 0));
    public static final Holder<Potion> LONG_SWIFTNESS = of("long_swiftness", new MobEffectInstance(MobEffects.SPEED, 9600, 0));
    public static final Holder<Potion> STRONG_SWIFTNESS = of("strong_swiftness", new MobEffectInstance(MobEffects.SPEED, 1800, 1));

    private Potions() {
    }

    private static Holder<Potion> of(String name, MobEffectInstance... effects) {
        return new Holder.Reference<>(ResourceKey.create("potion", name), new Potion(name, effects));
    }
}
