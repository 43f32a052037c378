// Stand-in for the game's Connection: one end of the link to the server. Each packet that arrives
// goes to the listener through genericsFtw, as the game's network thread hands it on.
package net.minecraft.network;

import net.minecraft.network.protocol.Packet;

public class Connection {
    private PacketListener packetListener;

    public Connection(PacketListener listener) {
        this.packetListener = listener;
    }

    public PacketListener getPacketListener() { return packetListener; }

    /** A packet came in from the other end. */
    public void receive(Packet<?> packet) {
        genericsFtw(packet, packetListener);
    }

    @SuppressWarnings("unchecked")
    private static <T extends PacketListener> void genericsFtw(Packet<T> packet, PacketListener listener) {
        packet.handle((T) listener);
    }
}
