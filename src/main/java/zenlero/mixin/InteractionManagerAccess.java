/*
 * Reads and writes a private int field of the player controller, which the accessors name
 * lastSelectedSlot, through one getter and one setter.
 */
package zenlero.mixin;

import net.minecraft.client.multiplayer.PlayerControllerMP;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PlayerControllerMP.class)
public interface InteractionManagerAccess {
    @Accessor("field_78777_l")
    int zenlero$lastSelectedSlot();

    @Accessor("field_78777_l")
    void zenlero$setLastSelectedSlot(int slot);
}
