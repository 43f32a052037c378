/*
 * Appends the mod's key mappings to the options' key list just before the options load from disk,
 * so saved bindings for those keys are read along with the vanilla ones.
 */
package zenlero.mixin;

import zenlero.Keys;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(Options.class)
public class GameOptionsMixin {
    @Shadow @Mutable public KeyMapping[] keyMappings;

    @Redirect(method = "<init>(Lnet/minecraft/client/Minecraft;Ljava/io/File;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Options;load()V"))
    private void zenlero$keys(Options options) {
        KeyMapping[] own = Keys.all();
        // A new array is needed because array length is fixed; Mutable lets the final field be
        // reassigned.
        KeyMapping[] combined = new KeyMapping[keyMappings.length + own.length];
        System.arraycopy(keyMappings, 0, combined, 0, keyMappings.length);
        System.arraycopy(own, 0, combined, keyMappings.length, own.length);
        keyMappings = combined;
        // Load runs only after the merge; loading first would skip the mod's keys.
        options.load();
    }
}
