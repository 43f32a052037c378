// Stand-in for the game's ClientGamePacketListener: the packets the client handles in play.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    void handleAddEntity(ClientboundAddEntityPacket packet);
    void handleEntityPositionSync(ClientboundEntityPositionSyncPacket packet);
    void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet);
    void handleAnimate(ClientboundAnimatePacket packet);
    void handleDamageEvent(ClientboundDamageEventPacket packet);
    void handleSetHealth(ClientboundSetHealthPacket packet);
    void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet);
    void handleSystemChat(ClientboundSystemChatPacket packet);
}
