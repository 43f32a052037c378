// Stand-in for the game's signed-in user.
package net.minecraft.client;

import java.util.UUID;

public record User(String name, UUID profileId, String accessToken) {
    public String getName() { return name; }
    public UUID getProfileId() { return profileId; }
    public String getAccessToken() { return accessToken; }
}
