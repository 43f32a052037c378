package zenlero.mixin;

import zenlero.ShieldClock;
import zenlero.SoundWatch;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Feeds the sound watcher: a muted sound is swallowed before it starts, and every sound that
 * starts is recorded; a shield-break sound goes to the shield clock.
 */
@Mixin(SoundEngine.class)
public abstract class SoundEngineMixin {
    @Inject(method = "play", at = @At("HEAD"), cancellable = true)
    private void zenlero$mute(SoundInstance sound, CallbackInfo ci) {
        if (SoundWatch.silences(sound)) ci.cancel();
    }

    // At the tail the instance has resolved its sound, so its volume and pitch can be read.
    @Inject(method = "play", at = @At("TAIL"))
    private void zenlero$heard(SoundInstance sound, CallbackInfo ci) {
        SoundWatch.started(sound);
        // A shield breaking: the player it broke beside has it disabled for a while.
        if (sound.getIdentifier().getPath().equals("item.shield.break")) {
            ShieldClock.onShieldBreakSound(new Vec3(sound.getX(), sound.getY(), sound.getZ()));
        }
    }
}
