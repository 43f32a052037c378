// Stand-in for the game's ProtocolInfo: the protocol a connection speaks one way, and its listener type.
package net.minecraft.network;

import net.minecraft.network.protocol.PacketFlow;

public record ProtocolInfo<T extends PacketListener>(String id, PacketFlow flow) {}
