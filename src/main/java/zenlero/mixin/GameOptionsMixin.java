package zenlero.mixin;

import zenlero.Keys;

import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(GameSettings.class)
public class GameOptionsMixin {
    @Shadow public KeyBinding[] field_74324_K;

    /**
     * The mod's bindings are appended before the redirected call runs, so that call already sees
     * the combined array.
     */
    @Redirect(method = "<init>(Lnet/minecraft/client/Minecraft;Ljava/io/File;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/settings/GameSettings;func_74300_a()V"))
    private void zenlero$keys(GameSettings options) {
        KeyBinding[] own = Keys.all();
        // Built-in bindings keep their indices and the mod's follow them. For example, 35 built-in
        // and 3 own give 38, with own at 35 to 37.
        KeyBinding[] combined = new KeyBinding[field_74324_K.length + own.length];
        System.arraycopy(field_74324_K, 0, combined, 0, field_74324_K.length);
        System.arraycopy(own, 0, combined, field_74324_K.length, own.length);
        field_74324_K = combined;
        // The original call must still be made here, or it would be skipped in the constructor.
        options.func_74300_a();
    }
}
