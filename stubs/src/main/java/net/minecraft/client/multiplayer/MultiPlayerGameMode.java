// Stand-in for the game's MultiPlayerGameMode: the player's attacks and item use.
package net.minecraft.client.multiplayer;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.ItemActivation;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;
    private int carriedIndex;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** A new local player in the level, with the old one's statistics and recipes. */
    public LocalPlayer createPlayer(ClientLevel level, StatsCounter stats, ClientRecipeBook recipeBook, ItemActivation activation) {
        return new LocalPlayer(minecraft, level, connection, stats, recipeBook, minecraft.player.getGameProfile());
    }

    /** The server deals the attack; the client swings at once. */
    public void attack(Player player, Entity target) {
        connection.send(ServerboundInteractPacket.createAttackPacket(target, player.isShiftKeyDown()));
        player.attack(target);
        player.resetAttackStrengthTicker();
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || stack.getUseDuration(player) <= 0) return InteractionResult.PASS;
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }
}
