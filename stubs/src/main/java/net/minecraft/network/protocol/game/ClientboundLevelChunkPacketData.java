// Stand-in for the game's chunk packet contents.
package net.minecraft.network.protocol.game;

public class ClientboundLevelChunkPacketData {}
