// Stand-in for authlib's session service: the join answers at once, without a network.
package com.mojang.authlib.minecraft;

import java.util.UUID;

public class MinecraftSessionService {
    public void joinServer(UUID profileId, String accessToken, String serverId) {}
}
