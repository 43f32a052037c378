// Stand-in for the game's ClientGamePacketListener: the client's handler of play packets.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/**
 * The game's interface has a handler for every play packet, many more than these.
 */
public interface ClientGamePacketListener extends PacketListener {
    void handleBossUpdate(ClientboundBossEventPacket packet);
    void handleSoundEvent(ClientboundSoundPacket packet);
    void handleSoundEntityEvent(ClientboundSoundEntityPacket packet);
    void handleParticleEvent(ClientboundLevelParticlesPacket packet);
    void handleLevelEvent(ClientboundLevelEventPacket packet);
    void handleExplosion(ClientboundExplodePacket packet);
    void handleEntityEvent(ClientboundEntityEventPacket packet);
    void handleAnimate(ClientboundAnimatePacket packet);
    void handleSetTime(ClientboundSetTimePacket packet);
    void handleAddEntity(ClientboundAddEntityPacket packet);
    void handleEntityPositionSync(ClientboundEntityPositionSyncPacket packet);
    void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet);
    void handleDamageEvent(ClientboundDamageEventPacket packet);
    void handleSetHealth(ClientboundSetHealthPacket packet);
    void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet);
    void handleSystemChat(ClientboundSystemChatPacket packet);
    void handleBlockUpdate(ClientboundBlockUpdatePacket packet);
    void handleChunkBlocksUpdate(ClientboundSectionBlocksUpdatePacket packet);
    void handleLevelChunkWithLight(ClientboundLevelChunkWithLightPacket packet);
    void handleForgetLevelChunk(ClientboundForgetLevelChunkPacket packet);
    void handleSetChunkCacheCenter(ClientboundSetChunkCacheCenterPacket packet);
    void handleItemCooldown(ClientboundCooldownPacket packet);
    void handleSetEntityData(ClientboundSetEntityDataPacket packet);
    void handlePlayerCombatKill(ClientboundPlayerCombatKillPacket packet);
    void handleRespawn(ClientboundRespawnPacket packet);
}
