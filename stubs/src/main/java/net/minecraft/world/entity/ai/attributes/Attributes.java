// Stand-in for the game's attributes the mod reads.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public final class Attributes {
    public static final Holder<Attribute> ARMOR = of("armor", 0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = of("armor_toughness", 0);
    public static final Holder<Attribute> ATTACK_DAMAGE = of("attack_damage", 1);
    public static final Holder<Attribute> ATTACK_SPEED = of("attack_speed", 4);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = of("knockback_resistance", 0);
    public static final Holder<Attribute> MAX_HEALTH = of("max_health", 20);
    public static final Holder<Attribute> MOVEMENT_SPEED = of("movement_speed", 0.1);
    public static final Holder<Attribute> JUMP_STRENGTH = of("jump_strength", 0.42);
    public static final Holder<Attribute> SCALE = of("scale", 1);

    private Attributes() {}

    /**
     * Attributes get no lower or upper bound here, unlike the game's ranged attributes, which
     * clamp their values.
     */
    private static Holder<Attribute> of(String name, double value) {
        return new Holder.Reference<>(ResourceKey.create("attribute", name), new Attribute(name, value));
    }
}
