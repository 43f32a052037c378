/*
 * Replaces the clock manager a client level reports. For a level the arena counts as its own, the
 * shared arena clock is returned and vanilla's lookup is skipped. Every other level keeps its
 * usual manager.
 */
package zenlero.mixin;

import zenlero.arena.Arena;
import zenlero.arena.ArenaClock;

import net.minecraft.client.ClientClockManager;
import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Arena levels run on the arena's own clock. */
@Mixin(ClientLevel.class)
public abstract class ClientLevelClockMixin {
    @Inject(method = "clockManager()Lnet/minecraft/client/ClientClockManager;", at = @At("HEAD"), cancellable = true)
    private void zenlero$arenaClock(CallbackInfoReturnable<ClientClockManager> cir) {
        if (Arena.isArenaLevel((ClientLevel) (Object) this)) cir.setReturnValue(ArenaClock.INSTANCE);
    }
}
