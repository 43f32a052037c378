// Stand-in for the game's ChannelAccess: hands out channels for the sounds the engine plays.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;

public class ChannelAccess {
    private int nextSource = 1;

    public ChannelHandle createHandle() {
        return new ChannelHandle(new Channel(nextSource++));
    }

    public static class ChannelHandle {
        private final Channel channel;

        ChannelHandle(Channel channel) {
            this.channel = channel;
        }
    }
}
