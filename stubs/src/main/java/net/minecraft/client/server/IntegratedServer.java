// Stand-in for the game's integrated server: counts ticks, answers the commands it is sent and
// sends the client the flat chunks around the player.
package net.minecraft.client.server;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.client.multiplayer.ClientChunkCache;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundLevelChunkPacketData;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.GameCommands;
import net.minecraft.world.entity.player.Player;

public class IntegratedServer {
    private final Minecraft minecraft;
    private int tickCount;

    public IntegratedServer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public int getTickCount() { return tickCount; }
    /** The flat world the stand-in joins, under the name a new world gets. */
    public net.minecraft.world.level.storage.WorldData getWorldData() { return () -> "New World"; }

    public void tick() {
        tickCount++;
        sendChunks();
        // Once a second the client is told the server's time.
        if (tickCount % 20 == 0 && minecraft.getConnection() != null) {
            minecraft.getConnection().getConnection().receive(new ClientboundSetTimePacket(tickCount, tickCount, true));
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

    public void handleCommand(Player player, String command) {
        if (GameCommands.run(player, command)) return;
        player.displayClientMessage(Component.literal("Unknown or incomplete command, see below for error")
                .withStyle(ChatFormatting.RED), false);
    }
}
