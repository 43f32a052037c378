package zenlero.mixin;

import com.mojang.blaze3d.audio.Channel;

import net.minecraft.client.sounds.ChannelAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the sound channel behind a channel handle. */
@Mixin(ChannelAccess.ChannelHandle.class)
public interface ChannelHandleAccess {
    /**
     * Mixin generates this getter for the handle's private channel field.
     */
    @Accessor("channel")
    Channel zenlero$channel();
}
