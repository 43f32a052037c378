package zenlero.mixin;

import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the manager's sound engine, whose channels SoundWatch reads. */
@Mixin(SoundManager.class)
public interface SoundManagerAccess {
    @Accessor("soundEngine")
    SoundEngine zenlero$engine();
}
