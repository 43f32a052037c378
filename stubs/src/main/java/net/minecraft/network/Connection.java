// Stand-in for the game's Connection: one end of a player's link. The integrated server's link is in
// memory: what one end sends, the other end's listener handles at once. No network.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

public class Connection extends SimpleChannelInboundHandler<Packet<?>> {
    /** The netty channel under the link; the in-memory link has none. */
    private Channel channel;
    private Connection peer;
    private PacketListener packetListener;
    private ProtocolInfo<?> outbound;
    private DisconnectionDetails disconnected;
    private boolean readOnly;

    public Connection(PacketFlow receiving) {}

    /** Links a client's end and a server's end in memory, as the integrated server does. */
    public static void connectLocal(Connection client, Connection server) {
        client.peer = server;
        server.peer = client;
    }

    public <T extends PacketListener> void setupInboundProtocol(ProtocolInfo<T> protocolInfo, T packetListener) {
        this.packetListener = packetListener;
    }

    public void setupOutboundProtocol(ProtocolInfo<?> protocolInfo) {
        this.outbound = protocolInfo;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext context, Packet<?> packet) {
        if (packetListener != null && !readOnly) genericsFtw(packet, packetListener);
    }

    @SuppressWarnings("unchecked")
    private static <T extends PacketListener> void genericsFtw(Packet<T> packet, PacketListener listener) {
        packet.handle((T) listener);
    }

    public void send(Packet<?> packet) {
        send(packet, null);
    }

    public void send(Packet<?> packet, ChannelFutureListener listener) {
        send(packet, listener, true);
    }

    /** Hands the packet to the other end; with nothing written to a channel, there is no future to tell. */
    public void send(Packet<?> packet, ChannelFutureListener listener, boolean flush) {
        if (outbound != null && isConnected() && peer != null) peer.channelRead0(null, packet);
    }

    public void flushChannel() {
        if (channel != null) channel.flush();
    }

    /** Ticks the listener, as the game does once a tick for each connection. */
    public void tick() {
        if (packetListener instanceof TickablePacketListener tickable) tickable.tick();
        flushChannel();
    }

    public boolean isConnected() {
        return disconnected == null && (peer != null || channel != null && channel.isOpen());
    }

    public String getLoggableAddress(boolean obfuscate) {
        return channel == null ? "local" : String.valueOf(channel.remoteAddress());
    }

    /** Packets that still arrive are dropped. */
    public void setReadOnly() {
        readOnly = true;
    }

    public void disconnect(Component reason) {
        disconnect(new DisconnectionDetails(reason));
    }

    /** Closes this end; the other end of an in-memory link closes with it. */
    public void disconnect(DisconnectionDetails details) {
        if (disconnected != null) return;
        disconnected = details;
        if (channel != null) channel.close();
        if (peer != null) peer.disconnect(details);
    }

    /** Tells the listener the link is closed, once. */
    public void handleDisconnection() {
        if (disconnected != null && packetListener != null) {
            PacketListener listener = packetListener;
            packetListener = null;
            listener.onDisconnect(disconnected);
        }
    }
}
