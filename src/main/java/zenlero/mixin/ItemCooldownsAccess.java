package zenlero.mixin;

import net.minecraft.world.item.ItemCooldowns;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the cooldown tracker's own tick counter. */
@Mixin(ItemCooldowns.class)
public interface ItemCooldownsAccess {
    /**
     * This tracker's tick counter. Cooldown end ticks are measured against it.
     */
    @Accessor("tickCount")
    int zenlero$tickCount();
}
