// Stand-in for the game's ServerGamePacketListenerImpl: the server's end of a player in play. The
// client moves its player and sends its attacks and commands; the server runs the rest.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.ProtocolInfo;
import net.minecraft.network.TickablePacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Applies each client packet directly, with fewer checks than the game's listener.
 */
public class ServerGamePacketListenerImpl implements ServerGamePacketListener, TickablePacketListener {
    private static final ProtocolInfo<ServerGamePacketListener> SERVERBOUND = new ProtocolInfo<>("play", PacketFlow.SERVERBOUND);
    private static final ProtocolInfo<ClientGamePacketListener> CLIENTBOUND = new ProtocolInfo<>("play", PacketFlow.CLIENTBOUND);

    public final Connection connection;
    public final ServerPlayer player;
    private final MinecraftServer server;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player,
                                        CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        player.connection = this;
        connection.setupInboundProtocol(SERVERBOUND, this);
        connection.setupOutboundProtocol(CLIENTBOUND);
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    public void disconnect(Component reason) {
        connection.disconnect(reason);
    }

    /** The player's own tick, once a server tick. */
    @Override
    public void tick() {
        player.doTick();
    }

    /** The client says where its player is; the fall it reports counts toward crits. */
    @Override
    public void handleMovePlayer(ServerboundMovePlayerPacket packet) {
        // Position is taken as sent; the game's listener rejects invalid coordinates and moves
        // that are too fast.
        double fell = player.getY() - packet.y();
        player.setPos(packet.x(), packet.y(), packet.z());
        player.setYRot(packet.yRot());
        player.setXRot(packet.xRot());
        player.setYHeadRot(packet.yRot());
        player.setOnGround(packet.onGround());
        if (packet.onGround()) player.resetFallDistance();
        else if (fell > 0) player.fallDistance += fell;
    }

    @Override
    public void handlePlayerCommand(ServerboundPlayerCommandPacket packet) {
        // Any action but START_SPRINTING clears sprinting, unlike the game, which handles each
        // action separately.
        player.setSprinting(packet.action() == ServerboundPlayerCommandPacket.Action.START_SPRINTING);
    }

    /** The server deals the player's attack. */
    @Override
    public void handleInteract(ServerboundInteractPacket packet) {
        Entity target = player.level().getEntity(packet.entityId());
        // No reach check, unlike the game's listener.
        if (target != null && target != player) player.attack(target);
    }

    @Override
    public void handleChatCommand(ServerboundChatCommandPacket packet) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), packet.command());
    }

    /** The player uses the item in its hand, unless it is cooling down. */
    @Override
    public void handleUseItem(ServerboundUseItemPacket packet) {
        ItemStack stack = player.getItemInHand(packet.hand());
        if (stack.getUseDuration(player) > 0 && !player.getCooldowns().isOnCooldown(stack)) player.startUsingItem(packet.hand());
    }

    @Override
    public void handlePlayerAction(ServerboundPlayerActionPacket packet) {
        // Every action releases the item; the game does so only for RELEASE_USE_ITEM.
        player.releaseUsingItem();
    }

    /** A dead player asks to come back. */
    @Override
    public void handleClientCommand(ServerboundClientCommandPacket packet) {
        if (player.isDeadOrDying()) server.getPlayerList().respawn(player);
    }

    @Override
    public void onDisconnect(DisconnectionDetails details) {
        server.getPlayerList().remove(player);
    }
}
