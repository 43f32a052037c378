// Stand-in for the game's integrated server: counts ticks and answers the commands it is sent.
package net.minecraft.client.server;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class IntegratedServer {
    private final Minecraft minecraft;
    private int tickCount;

    public IntegratedServer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public int getTickCount() { return tickCount; }

    public void tick() {
        tickCount++;
    }

    public void handleCommand(Player player, String command) {
        player.displayClientMessage(Component.literal("Unknown or incomplete command, see below for error")
                .withStyle(ChatFormatting.RED), false);
    }
}
