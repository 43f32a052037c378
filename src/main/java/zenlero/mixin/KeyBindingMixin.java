/*
 * Taps key-binding input to feed timing to the mod: two static hooks see raw key codes, one
 * sending every press to Keystrokes and one timestamping jump-key downs for the fight tracker,
 * while an instance hook reports attack-key presses that a caller consumed, except during replays.
 */
package zenlero.mixin;

import zenlero.ZenleRoClient;
import zenlero.arena.Arena;
import zenlero.client.Keystrokes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(KeyBinding.class)
public class KeyBindingMixin {
    // report every key press
    @Inject(method = "func_74507_a", at = @At("HEAD"))
    private static void zenlero$press(int keyCode, CallbackInfo ci) {
        Keystrokes.onPress(keyCode);
    }

    // report presses of the jump key with their time
    @Inject(method = "func_74510_a", at = @At("HEAD"))
    private static void zenlero$down(int keyCode, boolean pressed, CallbackInfo ci) {
        Minecraft client = Minecraft.func_71410_x();
        // A zero code is skipped, so a jump key bound to code 0 never matches; the options null
        // check guards events that arrive before options exist.
        if (pressed && keyCode != 0 && client.field_71474_y != null
                && keyCode == client.field_71474_y.field_74314_A.func_151463_i()) {
            // The time is System.currentTimeMillis at the moment the key event arrives.
            ZenleRoClient.safe("onJumpKey", () -> ZenleRoClient.FIGHT.onJumpKey(System.currentTimeMillis()));
        }
    }

    @Inject(method = "func_151468_f", at = @At("RETURN"))
    private void zenlero$taken(CallbackInfoReturnable<Boolean> cir) {
        if (!cir.getReturnValue()) return; // only when a press was consumed
        Minecraft client = Minecraft.func_71410_x();
        // Identity comparison with the options' attack binding picks out just that key; the player
        // check skips presses taken while no player exists.
        if (client.field_71474_y != null && (Object) this == client.field_71474_y.field_74312_F
                && client.field_71439_g != null && !Arena.replaying()) {
            // report consumed attack-key presses outside replays
            ZenleRoClient.safe("onAttackPress", () -> ZenleRoClient.FIGHT.onAttackPress());
        }
    }
}
