// Stand-in for the game's TransferState: what a server transfer carries over. Nothing here.
package net.minecraft.client.multiplayer;

public record TransferState() {}
