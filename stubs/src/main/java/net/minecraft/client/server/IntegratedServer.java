// Stand-in for the game's integrated server: the singleplayer world's server, which ticks with the
// client and which the client's player joins over an in-memory link, and which sends the client the
// flat chunks around the player. Its directory is the game dir.
package net.minecraft.client.server;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientChunkCache;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundLevelChunkPacketData;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.commands.Commands;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.player.Player;

public class IntegratedServer extends MinecraftServer {
    private final Minecraft minecraft;
    private final NameAndId owner;

    public IntegratedServer(Minecraft minecraft, NameAndId owner) {
        super(minecraft.gameDirectory.toPath(), Commands.CommandSelection.INTEGRATED);
        this.minecraft = minecraft;
        this.owner = owner;
    }

    /** The flat world the stand-in joins, under the name a new world gets. */
    public net.minecraft.world.level.storage.WorldData getWorldData() { return () -> "New World"; }

    @Override
    public void tickServer() {
        super.tickServer();
        sendChunks();
        // Once a second the client is told the server's time.
        if (getTickCount() % 20 == 0) {
            for (ServerPlayer player : getPlayerList().getPlayers()) {
                player.connection.connection.send(new ClientboundSetTimePacket(getTickCount(), getTickCount(), true));
            }
        }
    }

    // The chunk the client's view was last centred on.
    private int centerX = Integer.MIN_VALUE, centerZ;

    /**
     * As the player walks into another chunk, the client gets the new view center, forgets the
     * chunks left behind and is sent the flat chunks that came into view.
     */
    private void sendChunks() {
        ClientLevel level = minecraft.level;
        if (minecraft.player == null || level == null) return;
        int cx = Mth.floor(minecraft.player.getX()) >> 4, cz = Mth.floor(minecraft.player.getZ()) >> 4;
        if (cx == centerX && cz == centerZ) return;
        int r = minecraft.options.getEffectiveRenderDistance();
        ClientChunkCache cache = level.getChunkSource();
        if (centerX != Integer.MIN_VALUE) {
            for (int x = centerX - r; x <= centerX + r; x++) for (int z = centerZ - r; z <= centerZ + r; z++) {
                if (Math.abs(x - cx) > r || Math.abs(z - cz) > r) cache.drop(new ChunkPos(x, z));
            }
        }
        cache.updateViewCenter(cx, cz);
        for (int x = cx - r; x <= cx + r; x++) for (int z = cz - r; z <= cz + r; z++) {
            if (cache.getChunk(x, z, false) == null) {
                cache.replaceWithPacketData(x, z, new ClientboundLevelChunkPacketData(flatChunk(level, x, z)));
            }
        }
        centerX = cx;
        centerZ = cz;
    }

    /** A chunk of the flat world: bedrock, two dirt and grass, with the grass top at Level.FLOOR. */
    private static LevelChunk flatChunk(Level level, int x, int z) {
        LevelChunk chunk = new LevelChunk(level, new ChunkPos(x, z));
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int bx = 0; bx < 16; bx++) for (int bz = 0; bz < 16; bz++) {
            int wx = x * 16 + bx, wz = z * 16 + bz;
            chunk.setBlockState(at.set(wx, Level.FLOOR - 4, wz), Blocks.BEDROCK.defaultBlockState(), 0);
            chunk.setBlockState(at.set(wx, Level.FLOOR - 3, wz), Blocks.DIRT.defaultBlockState(), 0);
            chunk.setBlockState(at.set(wx, Level.FLOOR - 2, wz), Blocks.DIRT.defaultBlockState(), 0);
            chunk.setBlockState(at.set(wx, Level.FLOOR - 1, wz), Blocks.GRASS_BLOCK.defaultBlockState(), 0);
        }
        return chunk;
    }

    @Override
    public boolean isSingleplayerOwner(NameAndId player) {
        return player.id().equals(owner.id());
    }

    /**
     * The client's player joins over the client's end of a new in-memory link: the server's side of it
     * is placed where the client put it, and the client's player takes its entity id.
     */
    public ServerPlayer joinLocal(Connection client, Player player) {
        Connection server = new Connection(PacketFlow.SERVERBOUND);
        Connection.connectLocal(client, server);
        ServerPlayer joined = new ServerPlayer(this, overworld(), player.getGameProfile(), ClientInformation.createDefault());
        joined.snapTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        joined.setOnGround(player.onGround());
        // The client moves it, so the server doesn't.
        joined.noPhysics = true;
        joined.mirror(player);
        player.setId(joined.getId());
        getPlayerList().placeNewPlayer(server, joined,
                new CommonListenerCookie(player.getGameProfile(), 0, ClientInformation.createDefault(), false));
        return joined;
    }
}
