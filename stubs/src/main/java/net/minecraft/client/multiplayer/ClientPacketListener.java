// Stand-in for the game's ClientPacketListener: the client's end of its link to the server. What
// the client sends goes to the integrated server; what the server sends is shown here.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.ProtocolInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.network.protocol.game.ClientboundEntityPositionSyncPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class ClientPacketListener implements ClientGamePacketListener {
    private static final ProtocolInfo<ClientGamePacketListener> CLIENTBOUND = new ProtocolInfo<>("play", PacketFlow.CLIENTBOUND);
    private static final ProtocolInfo<ServerGamePacketListener> SERVERBOUND = new ProtocolInfo<>("play", PacketFlow.SERVERBOUND);

    private final Minecraft minecraft;
    private final Connection connection;

    public ClientPacketListener(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
        connection.setupInboundProtocol(CLIENTBOUND, this);
        connection.setupOutboundProtocol(SERVERBOUND);
    }


    /** The tab list: the players in the level. */
    public Collection<PlayerInfo> getOnlinePlayers() {
        // Built from the players in the level with latency 0, whereas the game's list comes from
        // the server's player-info packets and can hold players outside the level.
        List<PlayerInfo> out = new ArrayList<>();
        if (minecraft.level != null) for (AbstractClientPlayer p : minecraft.level.players()) out.add(new PlayerInfo(p.getGameProfile(), 0));
        return out;
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        for (PlayerInfo info : getOnlinePlayers()) if (info.getProfile().id().equals(id)) return info;
        return null;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    /** A command typed in chat, without its slash. */
    public void sendCommand(String command) {
        send(new ServerboundChatCommandPacket(command));
    }

    @Override
    public void handleAddEntity(ClientboundAddEntityPacket packet) {
        // Every added entity becomes a remote player, whatever type the packet names; the game
        // creates an entity of that type.
        RemotePlayer player = new RemotePlayer(minecraft.level, packet.profile());
        player.setId(packet.id());
        player.snapTo(packet.x(), packet.y(), packet.z(), packet.yRot(), packet.xRot());
        minecraft.level.addEntity(player);
    }

    @Override
    public void handleEntityPositionSync(ClientboundEntityPositionSyncPacket packet) {
        Entity entity = minecraft.level.getEntity(packet.id());
        if (entity == null || entity == minecraft.player) return;
        entity.setPos(packet.position());
        entity.setYRot(packet.yRot());
        entity.setXRot(packet.xRot());
        if (entity instanceof LivingEntity living) living.setYHeadRot(packet.yRot());
        entity.setOnGround(packet.onGround());
    }

    @Override
    public void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {
        for (int id : packet.entityIds()) minecraft.level.removeEntity(id, Entity.RemovalReason.DISCARDED);
    }

    @Override
    public void handleAnimate(ClientboundAnimatePacket packet) {
        if (minecraft.level.getEntity(packet.getId()) instanceof LivingEntity living) {
            living.swing(packet.getAction() == ClientboundAnimatePacket.SWING_OFF_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        }
    }

    /** The hurt shows: the entity flinches, and hears who hit it. */
    @Override
    public void handleDamageEvent(ClientboundDamageEventPacket packet) {
        if (minecraft.level.getEntity(packet.entityId()) instanceof LivingEntity living) {
            living.hurtTime = living.hurtDuration;
            living.handleDamageEvent(new DamageSource(minecraft.level.getEntity(packet.sourceDirectId()),
                    minecraft.level.getEntity(packet.sourceCauseId())));
        }
    }

    @Override
    public void handleSetHealth(ClientboundSetHealthPacket packet) {
        minecraft.player.setHealth(packet.health());
    }

    @Override
    public void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet) {
        Entity entity = minecraft.level.getEntity(packet.id());
        if (entity != null) entity.setDeltaMovement(packet.movement());
    }

    @Override
    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        minecraft.player.displayClientMessage(packet.content(), packet.overlay());
    }

    /** A block the server changed. */
    @Override
    public void handleBlockUpdate(net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket packet) {
        minecraft.level.setServerVerifiedBlockState(packet.getPos(), packet.getBlockState(), 19);
    }

    /** The blocks the server changed in one section. */
    @Override
    public void handleChunkBlocksUpdate(net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket packet) {
        packet.runUpdates((pos, state) -> minecraft.level.setServerVerifiedBlockState(pos, state, 19));
    }

    /** A chunk that came into view. */
    @Override
    public void handleLevelChunkWithLight(net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket packet) {
        // Only the chunk data is used; the game also applies the light data the packet carries.
        minecraft.level.getChunkSource().replaceWithPacketData(packet.getX(), packet.getZ(), packet.getChunkData());
    }

    /** A chunk that left the view. */
    @Override
    public void handleForgetLevelChunk(net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket packet) {
        minecraft.level.getChunkSource().drop(packet.pos());
    }

    @Override
    public void handleSetChunkCacheCenter(net.minecraft.network.protocol.game.ClientboundSetChunkCacheCenterPacket packet) {
        minecraft.level.getChunkSource().updateViewCenter(packet.getX(), packet.getZ());
    }

    @Override
    public void handleItemCooldown(net.minecraft.network.protocol.game.ClientboundCooldownPacket packet) {
        minecraft.player.getCooldowns().addCooldown(packet.cooldownGroup(), packet.duration());
    }

    /** The server stopped the player's item use: the client's player lowers it too. */
    @Override
    public void handleSetEntityData(net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket packet) {
        // Only the local player's item use is read here; the game applies every synced data value
        // to the entity.
        if (packet.id() == minecraft.player.getId() && !packet.usingItem()) minecraft.player.stopUsingItem();
    }

    @Override
    public void handlePlayerCombatKill(net.minecraft.network.protocol.game.ClientboundPlayerCombatKillPacket packet) {
        if (packet.playerId() == minecraft.player.getId()) minecraft.gui.setScreen(new net.minecraft.client.gui.screens.DeathScreen(packet.message()));
    }

    /** Back at the spawn with full health: the death screen closes. */
    @Override
    public void handleRespawn(net.minecraft.network.protocol.game.ClientboundRespawnPacket packet) {
        minecraft.player.removeAllEffects();
        minecraft.player.setHealth(minecraft.player.getMaxHealth());
        minecraft.player.hurtTime = minecraft.player.deathTime = 0;
        minecraft.player.setPos(packet.at());
        minecraft.player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        minecraft.gui.setScreen(null);
    }

    /** Leaving the world is the client's own doing (Minecraft.disconnectFromWorld). */
    @Override
    public void handleBossUpdate(net.minecraft.network.protocol.game.ClientboundBossEventPacket packet) {
        minecraft.gui.hud.getBossOverlay().update(packet);
    }

    @Override
    public void handleSoundEvent(net.minecraft.network.protocol.game.ClientboundSoundPacket p) {
        if (minecraft.level != null) minecraft.level.playLocalSound(p.getX(), p.getY(), p.getZ(), p.getSound().value(), p.getSource(), p.getVolume(), p.getPitch(), false);
    }

    @Override
    public void handleSoundEntityEvent(net.minecraft.network.protocol.game.ClientboundSoundEntityPacket p) {
        net.minecraft.world.entity.Entity e = minecraft.level == null ? null : minecraft.level.getEntity(p.getId());
        if (e != null) minecraft.level.playLocalSound(e.getX(), e.getY(), e.getZ(), p.getSound().value(), p.getSource(), p.getVolume(), p.getPitch(), false);
    }

    @Override
    public void handleParticleEvent(net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket p) {
        if (minecraft.level != null) minecraft.level.addParticle(p.particle(), p.overrideLimiter(), p.alwaysShow(), p.x(), p.y(), p.z(), p.xDist(), p.yDist(), p.zDist());
    }

    @Override
    public void handleLevelEvent(net.minecraft.network.protocol.game.ClientboundLevelEventPacket p) {
        if (minecraft.level != null) minecraft.level.levelEvent(null, p.getType(), p.getPos(), p.getData());
    }

    @Override
    public void handleExplosion(net.minecraft.network.protocol.game.ClientboundExplodePacket p) {
        // Only the sound plays, at a fixed pitch; the game also shows the explosion's particle and
        // pushes the player back.
        if (minecraft.level != null) minecraft.level.playLocalSound(p.center().x, p.center().y, p.center().z, p.explosionSound().value(),
                net.minecraft.sounds.SoundSource.BLOCKS, 4.0f, 1.0f, false);
    }

    @Override
    public void handleEntityEvent(net.minecraft.network.protocol.game.ClientboundEntityEventPacket p) {
        net.minecraft.world.entity.Entity e = minecraft.level == null ? null : p.getEntity(minecraft.level);
        // Events reach living entities only; the game passes them to any entity.
        if (e instanceof net.minecraft.world.entity.LivingEntity living) living.handleEntityEvent(p.getEventId());
    }

    @Override
    public void handleSetTime(net.minecraft.network.protocol.game.ClientboundSetTimePacket p) {
        if (minecraft.level != null) minecraft.level.setGameTime(p.gameTime());
    }

    /**
     * Nothing happens here; the game shows a screen with the disconnection reason.
     */
    @Override
    public void onDisconnect(DisconnectionDetails details) {}
}
