// Stand-in for the game's integrated server: the singleplayer world's server, which ticks with the
// client and which the client's player joins over an in-memory link, and which sends the client its
// level's chunks around the player as packets over that link. Its directory is the game dir.
package net.minecraft.client.server;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundSetChunkCacheCenterPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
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

    // The client's player as this server has it, and the chunk its view was last centred on.
    private ServerPlayer local;
    private int centerX = Integer.MIN_VALUE, centerZ;

    /**
     * As the player walks into another chunk, its client is sent the new view center, told to forget
     * the chunks left behind and sent the level's chunks that came into view.
     */
    private void sendChunks() {
        if (local == null || local.isRemoved()) return;
        int cx = Mth.floor(local.getX()) >> 4, cz = Mth.floor(local.getZ()) >> 4;
        if (cx == centerX && cz == centerZ) return;
        int r = minecraft.options.getEffectiveRenderDistance();
        boolean first = centerX == Integer.MIN_VALUE;
        local.connection.send(new ClientboundSetChunkCacheCenterPacket(cx, cz));
        if (!first) {
            for (int x = centerX - r; x <= centerX + r; x++) for (int z = centerZ - r; z <= centerZ + r; z++) {
                if (Math.abs(x - cx) > r || Math.abs(z - cz) > r) local.connection.send(new ClientboundForgetLevelChunkPacket(new ChunkPos(x, z)));
            }
        }
        for (int x = cx - r; x <= cx + r; x++) for (int z = cz - r; z <= cz + r; z++) {
            if (first || Math.abs(x - centerX) > r || Math.abs(z - centerZ) > r) {
                local.connection.send(new ClientboundLevelChunkWithLightPacket(overworld().getChunk(x, z)));
            }
        }
        centerX = cx;
        centerZ = cz;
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
        local = joined;
        getPlayerList().placeNewPlayer(server, joined,
                new CommonListenerCookie(player.getGameProfile(), 0, ClientInformation.createDefault(), false));
        return joined;
    }
}
