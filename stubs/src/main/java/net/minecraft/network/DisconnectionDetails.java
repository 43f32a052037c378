// Stand-in for the game's DisconnectionDetails: why a connection closed.
package net.minecraft.network;

import net.minecraft.network.chat.Component;

public record DisconnectionDetails(Component reason) {}
