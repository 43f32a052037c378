// Stand-in for the game's ServerGamePacketListener: the packets the server handles in play.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/**
 * Declares only these handlers; the game's interface has many more.
 */
public interface ServerGamePacketListener extends PacketListener {
    void handleMovePlayer(ServerboundMovePlayerPacket packet);
    void handlePlayerCommand(ServerboundPlayerCommandPacket packet);
    void handleInteract(ServerboundInteractPacket packet);
    void handleChatCommand(ServerboundChatCommandPacket packet);
    void handleUseItem(ServerboundUseItemPacket packet);
    void handlePlayerAction(ServerboundPlayerActionPacket packet);
    void handleClientCommand(ServerboundClientCommandPacket packet);
}
