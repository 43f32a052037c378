// Stand-in for the game's ClientPacketListener: what the client sends goes straight to the
// integrated server.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;

public class ClientPacketListener implements net.minecraft.network.protocol.game.ClientGamePacketListener {
    private final Minecraft minecraft;
    private final IntegratedServer server;
    private final net.minecraft.network.Connection connection = new net.minecraft.network.Connection(this);

    public ClientPacketListener(Minecraft minecraft, IntegratedServer server) {
        this.minecraft = minecraft;
        this.server = server;
    }

    /** The tab list: the players in the level. */
    public Collection<PlayerInfo> getOnlinePlayers() {
        List<PlayerInfo> out = new ArrayList<>();
        if (minecraft.level != null) for (AbstractClientPlayer p : minecraft.level.players()) out.add(new PlayerInfo(p.getGameProfile(), 0));
        return out;
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        for (PlayerInfo info : getOnlinePlayers()) if (info.getProfile().id().equals(id)) return info;
        return null;
    }

    /** A command typed in chat, without its slash. */
    public void sendCommand(String command) {
        server.handleCommand(minecraft.player, command);
    }

    public void sendChat(String message) {
        minecraft.gui.hud.getChat().addMessage(Component.literal("<" + minecraft.player.getName().getString() + "> " + message));
    }

    public net.minecraft.network.Connection getConnection() { return connection; }

    // What the client does with each packet from the server.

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
        if (minecraft.level != null) minecraft.level.playLocalSound(p.center().x, p.center().y, p.center().z, p.explosionSound().value(),
                net.minecraft.sounds.SoundSource.BLOCKS, 4.0f, 1.0f, false);
    }

    @Override
    public void handleEntityEvent(net.minecraft.network.protocol.game.ClientboundEntityEventPacket p) {
        net.minecraft.world.entity.Entity e = minecraft.level == null ? null : p.getEntity(minecraft.level);
        if (e instanceof net.minecraft.world.entity.LivingEntity living) living.handleEntityEvent(p.getEventId());
    }

    @Override
    public void handleAnimate(net.minecraft.network.protocol.game.ClientboundAnimatePacket p) {
        net.minecraft.world.entity.Entity e = minecraft.level == null ? null : minecraft.level.getEntity(p.getId());
        if (e instanceof net.minecraft.world.entity.LivingEntity living && p.getAction() == net.minecraft.network.protocol.game.ClientboundAnimatePacket.SWING_MAIN_HAND) {
            living.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        }
    }

    @Override
    public void handleSetTime(net.minecraft.network.protocol.game.ClientboundSetTimePacket p) {
        if (minecraft.level != null) minecraft.level.setGameTime(p.gameTime());
    }
}
