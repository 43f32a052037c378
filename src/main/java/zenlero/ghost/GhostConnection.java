package zenlero.ghost;

import io.netty.channel.ChannelFutureListener;
import io.netty.channel.embedded.EmbeddedChannel;

import java.lang.reflect.Field;

import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.PacketListener;
import net.minecraft.network.ProtocolInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;

/**
 * A connection with nobody at its end: packets sent to the ghost are not written anywhere, and only
 * its knockback is picked out of them.
 */
public final class GhostConnection extends Connection {

    /** The ghost whose client this is, so knockback lands on it. */
    GhostPlayer ghost;

    public GhostConnection() {
        // SERVERBOUND is the flow this connection receives, as on the server's end of a player
        // connection.
        super(PacketFlow.SERVERBOUND);
        try {
            // The channel field is private, so it is set by reflection. If that fails the
            // connection has no channel, but construction still succeeds.
            Field channelField = Connection.class.getDeclaredField("channel");
            channelField.setAccessible(true);
            EmbeddedChannel channel = new EmbeddedChannel();
            // this connection is the channel's packet handler
            channel.pipeline().addLast("packet_handler", this);
            channelField.set(this, channel);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // left without a channel
        }
    }

    // Every send is handled locally instead of going through a channel.
    @Override
    public void send(Packet<?> packet) {
        // Nothing is queued or flushed: the packet is inspected on the calling thread, then
        // dropped.
        receive(packet);
    }

    @Override
    public void send(Packet<?> packet, ChannelFutureListener listener) {
        // The listener is never invoked.
        receive(packet);
    }

    @Override
    public void send(Packet<?> packet, ChannelFutureListener listener, boolean flush) {
        receive(packet);
    }

    /**
     * Hands the ghost the knockback the server computed for it; every other packet is dropped.
     */
    private void receive(Packet<?> packet) {
        // Packets arriving before ghost is set are ignored, as is motion for any other entity.
        if (ghost != null && packet instanceof ClientboundSetEntityMotionPacket motion
                && motion.id() == ghost.getId()) {
            // A later motion packet overwrites an earlier one; GhostPlayer.tick applies the latest
            // and clears it.
            ghost.knockback = motion.movement();
        }
    }

    @Override
    public <T extends PacketListener> void setupInboundProtocol(
            ProtocolInfo<T> protocolInfo, T packetListener) {
        // no protocol to set up on a connection that goes nowhere
    }

    @Override
    public void setupOutboundProtocol(ProtocolInfo<?> protocolInfo) {
        // no protocol to set up on a connection that goes nowhere
    }

    @Override
    public void flushChannel() {
    }

    @Override
    public void tick() {
    }

    @Override
    public boolean isConnected() {
        // Always connected: the disconnect methods below do nothing, so nothing here ever closes
        // it.
        return true;
    }

    @Override
    public String getLoggableAddress(boolean obfuscate) {
        // Shown wherever the server names this connection's address.
        return "zenlero-ghost";
    }

    @Override
    public void setReadOnly() {
    }

    @Override
    public void handleDisconnection() {
    }

    @Override
    public void disconnect(Component reason) {
    }

    @Override
    public void disconnect(DisconnectionDetails details) {
    }
}
