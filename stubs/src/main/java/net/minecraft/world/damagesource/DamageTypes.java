// Stand-in for the game's DamageTypes: the damage kinds the mod names.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;

/**
 * Only eight damage types are keyed here, while the game's DamageTypes names many more.
 */
public final class DamageTypes {
    public static final ResourceKey<DamageType> GENERIC = of("generic");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = of("player_attack");
    public static final ResourceKey<DamageType> MAGIC = of("magic");
    public static final ResourceKey<DamageType> WITHER = of("wither");
    public static final ResourceKey<DamageType> STARVE = of("starve");
    public static final ResourceKey<DamageType> CACTUS = of("cactus");
    public static final ResourceKey<DamageType> MACE_SMASH = of("mace_smash");
    public static final ResourceKey<DamageType> WIND_CHARGE = of("wind_charge");

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> of(String name) {
        return ResourceKey.create("damage_type", name);
    }
}
