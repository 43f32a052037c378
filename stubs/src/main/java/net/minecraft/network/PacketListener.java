// Stand-in for the game's PacketListener: what handles the packets a connection receives.
package net.minecraft.network;

public interface PacketListener {
    void onDisconnect(DisconnectionDetails details);
}
