// Stand-in for the game's PlayerInfo: a tab-list entry, a profile and its ping.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

public class PlayerInfo {
    private final GameProfile profile;
    private final int latency;

    public PlayerInfo(GameProfile profile, int latency) {
        this.profile = profile;
        this.latency = latency;
    }

    public GameProfile getProfile() { return profile; }
    public int getLatency() { return latency; }
    public net.minecraft.world.entity.player.PlayerSkin getSkin() { return net.minecraft.client.resources.DefaultPlayerSkin.get(profile.id()); }
}
