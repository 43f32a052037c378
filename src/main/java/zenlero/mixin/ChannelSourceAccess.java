package zenlero.mixin;

import com.mojang.blaze3d.audio.Channel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes a channel's private integer source field for reading only.
 */
@Mixin(Channel.class)
public interface ChannelSourceAccess {
    @Accessor("source")
    int zenlero$source();
}
