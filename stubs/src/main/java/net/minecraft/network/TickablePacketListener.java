// Stand-in for the game's TickablePacketListener: a packet listener its connection ticks.
package net.minecraft.network;

public interface TickablePacketListener extends PacketListener {
    void tick();
}
