// Stand-in for the game's ChannelAccess: hands out a channel handle for each sound the engine plays.
package net.minecraft.client.sounds;

public class ChannelAccess {
    public ChannelHandle createHandle() {
        return new ChannelHandle();
    }

    public static class ChannelHandle {}
}
