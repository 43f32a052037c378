// Stand-in for the game's ServerboundPlayerCommandPacket: the client's player starts or stops sprinting.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundPlayerCommandPacket(int id, Action action) implements Packet<ServerGamePacketListener> {
    public enum Action { START_SPRINTING, STOP_SPRINTING }

    @Override public void handle(ServerGamePacketListener handler) { handler.handlePlayerCommand(this); }
}
