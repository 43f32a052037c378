// Stand-in for the game's ServerChunkCache: the chunks the server keeps loaded around players.
package net.minecraft.server.level;

public class ServerChunkCache {
    /** Loads the chunks around the player where it now is; the stand-in's flat level has no chunks to load. */
    public void move(ServerPlayer player) {}
}
