/*
 * Gives read-only access to a private boolean field of the client player through an interface
 * cast.
 */
package zenlero.mixin;

import net.minecraft.client.entity.EntityPlayerSP;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(EntityPlayerSP.class)
public interface ClientPlayerEntityAccess {
    @Accessor("field_175171_bO")
    boolean zenlero$lastSprinting();
}
