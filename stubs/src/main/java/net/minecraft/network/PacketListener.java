// Stand-in for the game's PacketListener: what handles the packets of one side of a connection.
package net.minecraft.network;

public interface PacketListener {}
