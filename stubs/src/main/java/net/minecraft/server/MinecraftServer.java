// Stand-in for the game's MinecraftServer: a level with its players, the commands, and the tick
// that runs them.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;

public abstract class MinecraftServer {
    private final Path serverDirectory;
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands;
    private int tickCount;
    private boolean stopped;

    protected MinecraftServer(Path serverDirectory, Commands.CommandSelection selection) {
        this.serverDirectory = serverDirectory;
        this.commands = new Commands(selection, new CommandBuildContext() {});
    }

    public Path getServerDirectory() { return serverDirectory; }
    public ServerLevel overworld() { return overworld; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public int getTickCount() { return tickCount; }

    public abstract boolean isSingleplayerOwner(NameAndId player);

    /** One tick: each player's connection, then the level, then the mods' end-of-tick work. */
    public void tickServer() {
        tickCount++;
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            Connection connection = player.connection.connection;
            if (connection.isConnected()) connection.tick();
            else connection.handleDisconnection();
        }
        overworld.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Stops the server, once: the mods hear it first, then every player is disconnected. */
    public void halt() {
        if (stopped) return;
        stopped = true;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        playerList.removeAll();
    }
}
