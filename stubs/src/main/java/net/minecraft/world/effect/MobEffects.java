// Stand-in for the game's MobEffects: the effects the mod names.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public final class MobEffects {
    public static final Holder<MobEffect> INSTANT_DAMAGE = of("instant_damage", "Instant Damage");
    public static final Holder<MobEffect> SPEED = of("speed", "Speed");
    public static final Holder<MobEffect> STRENGTH = of("strength", "Strength");
    public static final Holder<MobEffect> POISON = of("poison", "Poison");
    public static final Holder<MobEffect> WITHER = of("wither", "Wither");
    public static final Holder<MobEffect> RESISTANCE = of("resistance", "Resistance");

    private MobEffects() {
    }

    private static Holder<MobEffect> of(String id, String name) {
        return new Holder.Reference<>(ResourceKey.create("mob_effect", id), new MobEffect(name));
    }
}
