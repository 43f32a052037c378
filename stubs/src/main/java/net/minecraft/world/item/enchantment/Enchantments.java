// Stand-in for the game's enchantment keys the mod names.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
    /** Every enchantment here, by key name, as the level's registry holds them. */
    public static final Map<String, Enchantment> ALL = new LinkedHashMap<>();

    public static final ResourceKey<Enchantment> PROTECTION = of("protection", "Protection", 4);
    public static final ResourceKey<Enchantment> FIRE_PROTECTION = of("fire_protection", "Fire Protection", 4);
    public static final ResourceKey<Enchantment> BLAST_PROTECTION = of("blast_protection", "Blast Protection", 4);
    public static final ResourceKey<Enchantment> PROJECTILE_PROTECTION = of("projectile_protection", "Projectile Protection", 4);
    public static final ResourceKey<Enchantment> THORNS = of("thorns", "Thorns", 3);
    public static final ResourceKey<Enchantment> SHARPNESS = of("sharpness", "Sharpness", 5);
    public static final ResourceKey<Enchantment> DENSITY = of("density", "Density", 5);
    public static final ResourceKey<Enchantment> BREACH = of("breach", "Breach", 4);
    public static final ResourceKey<Enchantment> WIND_BURST = of("wind_burst", "Wind Burst", 3);
    public static final ResourceKey<Enchantment> LUNGE = of("lunge", "Lunge", 3);
    public static final ResourceKey<Enchantment> MENDING = of("mending", "Mending", 1);
    public static final ResourceKey<Enchantment> UNBREAKING = of("unbreaking", "Unbreaking", 3);
    public static final ResourceKey<Enchantment> FIRE_ASPECT = of("fire_aspect", "Fire Aspect", 2);
    public static final ResourceKey<Enchantment> EFFICIENCY = of("efficiency", "Efficiency", 5);
    public static final ResourceKey<Enchantment> BINDING_CURSE = of("binding_curse", "Curse of Binding", 1);

    private Enchantments() {}

    /**
     * Unlike the game's Enchantments, which only makes registry keys, this stub also fills ALL
     * with a display name and top level for each key, and the stub Level's registry lookup reads
     * that map.
     */
    private static ResourceKey<Enchantment> of(String id, String name, int max) {
        ALL.put("minecraft:" + id, new Enchantment(name, max));
        return ResourceKey.create(Registries.ENCHANTMENT.location(), "minecraft:" + id);
    }
}
