/*
 * Watches key mappings turn to pressed and reports only fresh presses. The hook runs before the
 * down flag is written, so releases and keys already held are ignored.
 */
package zenlero.mixin;

import zenlero.ZenleRoClient;
import zenlero.client.Keystrokes;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports fresh key presses: jump goes to the fight tracker, every other key to {@link Keystrokes}. */
@Mixin(KeyMapping.class)
public abstract class KeyMappingMixin {
    @Shadow private boolean isDown;

    @Inject(method = "setDown", at = @At("HEAD"))
    private void zenlero$jumpKey(boolean down, CallbackInfo ci) {
        Minecraft client = Minecraft.getInstance();
        // isDown still holds the state from before this call, so a repeated setDown(true) on a
        // held key is not counted again; a missing client or options also skips the report.
        if (!down || isDown || client == null || client.options == null) return;
        if ((Object) this == client.options.keyJump) ZenleRoClient.FIGHT.onJumpKey(System.currentTimeMillis());
        else Keystrokes.onPress((KeyMapping) (Object) this, client);
    }
}
