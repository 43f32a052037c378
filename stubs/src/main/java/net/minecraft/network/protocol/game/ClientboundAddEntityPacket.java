// Stand-in for the game's ClientboundAddEntityPacket: an entity the client should show. The stand-in
// server has players only, so it carries the player's profile.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Player;

public record ClientboundAddEntityPacket(int id, GameProfile profile, double x, double y, double z, float yRot, float xRot)
        implements Packet<ClientGamePacketListener> {
    public ClientboundAddEntityPacket(Player player) {
        this(player.getId(), player.getGameProfile(), player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
    }

    @Override public void handle(ClientGamePacketListener handler) { handler.handleAddEntity(this); }
}
