// Stand-in for the game's PacketFlow: which way packets go, to the server or to the client.
package net.minecraft.network.protocol;

public enum PacketFlow { SERVERBOUND, CLIENTBOUND }
