// Stand-in for the game's integrated server: the singleplayer world's server, which ticks with the
// client and which the client's player joins over an in-memory link. Its directory is the game dir.
package net.minecraft.client.server;

import net.minecraft.client.Minecraft;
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
    private final NameAndId owner;

    public IntegratedServer(Minecraft minecraft, NameAndId owner) {
        super(minecraft.gameDirectory.toPath(), Commands.CommandSelection.INTEGRATED);
        this.owner = owner;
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
        player.setId(joined.getId());
        getPlayerList().placeNewPlayer(server, joined,
                new CommonListenerCookie(player.getGameProfile(), 0, ClientInformation.createDefault(), false));
        return joined;
    }
}
