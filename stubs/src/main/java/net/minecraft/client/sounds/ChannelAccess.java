// Stand-in for the game's ChannelAccess: hands out a channel handle, holding its channel, for each
// sound the engine plays.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;

public class ChannelAccess {
    public ChannelHandle createHandle() {
        return new ChannelHandle(Channel.create());
    }

    public static class ChannelHandle {
        private final Channel channel;

        ChannelHandle(Channel channel) {
            this.channel = channel;
        }
    }
}
