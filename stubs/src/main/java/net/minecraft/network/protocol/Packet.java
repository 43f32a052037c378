// Stand-in for the game's Packet: a message one end of a connection sends the other, handled there
// by its packet listener.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    void handle(T handler);
}
