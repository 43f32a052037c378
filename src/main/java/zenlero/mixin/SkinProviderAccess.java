/*
 * Exposes the skin manager's private File field, which the accessor names skinCacheDir, through an
 * interface cast.
 */
package zenlero.mixin;

import java.io.File;

import net.minecraft.client.resources.SkinManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SkinManager.class)
public interface SkinProviderAccess {
    @Accessor("field_152796_d")
    File zenlero$skinCacheDir();
}
