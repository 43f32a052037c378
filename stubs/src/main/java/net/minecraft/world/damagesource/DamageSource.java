// Stand-in for the game's DamageSource: who dealt it, directly and at the root.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity direct, causing;
    private final ResourceKey<DamageType> type;

    public DamageSource(Entity direct, Entity causing) {
        this(DamageTypes.GENERIC, direct, causing);
    }

    public DamageSource(ResourceKey<DamageType> type, Entity direct, Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing) {
        // Any holder other than a Holder.Reference fails this cast.
        this(((Holder.Reference<DamageType>) type).key(), direct, causing);
    }

    /**
     * A new holder on each call; the game returns the stored one.
     */
    public Holder<DamageType> typeHolder() { return new Holder.Reference<>(type, new DamageType(type.location())); }

    public boolean is(ResourceKey<DamageType> type) { return this.type.equals(type); }
    public boolean is(TagKey<DamageType> tag) { return DamageTypeTags.holds(tag, type); }

    public Entity getEntity() { return causing; }
    public Entity getDirectEntity() { return direct; }
    /** What the direct attacker held, if a living one. */
    public net.minecraft.world.item.ItemStack getWeaponItem() {
        return direct instanceof net.minecraft.world.entity.LivingEntity living ? living.getWeaponItem() : null;
    }
}
