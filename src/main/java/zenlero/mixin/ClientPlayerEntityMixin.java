/*
 * Intercepts outgoing commands at the packet listener: each non-null command text goes first to
 * Commands.handle, and when that returns true the send is cancelled, so the command never leaves
 * the client.
 */
package zenlero.mixin;

import zenlero.Commands;

import net.minecraft.client.multiplayer.ClientPacketListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public class ClientPlayerEntityMixin {
    @Inject(method = "sendCommand", at = @At("HEAD"), cancellable = true)
    private void zenlero$command(String message, CallbackInfo ci) {
        if (message != null && Commands.handle(message)) ci.cancel();
    }
}
