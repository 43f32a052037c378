// Stand-in for the game's ServerboundPlayerActionPacket: here only the client's player letting go of
// the item it uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundPlayerActionPacket(Action action) implements Packet<ServerGamePacketListener> {
    public enum Action { RELEASE_USE_ITEM }

    @Override public void handle(ServerGamePacketListener handler) { handler.handlePlayerAction(this); }
}
