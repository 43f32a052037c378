// Stand-in for the game's MultiPlayerGameMode: the player's attacks and item use.
package net.minecraft.client.multiplayer;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.ItemActivation;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;
    private int carriedIndex;
    private GameType localPlayerMode = GameType.SURVIVAL;
    private boolean isDestroying;
    private float destroyProgress;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** A new local player in the level, with the old one's statistics and recipes. */
    public LocalPlayer createPlayer(ClientLevel level, StatsCounter stats, ClientRecipeBook recipeBook, ItemActivation activation) {
        return new LocalPlayer(minecraft, level, connection, stats, recipeBook, minecraft.player.getGameProfile());
    }

    public GameType getPlayerMode() { return localPlayerMode; }
    public void setLocalMode(GameType mode) { localPlayerMode = mode; }
    public boolean canHurtPlayer() { return localPlayerMode == GameType.SURVIVAL || localPlayerMode == GameType.ADVENTURE; }
    public boolean isDestroying() { return isDestroying; }
    /** The crack stage of the block being broken, 0 to 9, or -1 before the first. */
    public int getDestroyStage() { return destroyProgress > 0 ? (int) (destroyProgress * 10) - 1 : -1; }

    /** The server deals the attack; the client swings at once. */
    public void attack(Player player, Entity target) {
        connection.send(ServerboundInteractPacket.createAttackPacket(target, player.isShiftKeyDown()));
        player.attack(target);
        player.resetAttackStrengthTicker();
    }

    /** Starts breaking a block; whether it took. The stand-in's blocks don't break. */
    public boolean startDestroyBlock(net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) {
        return false;
    }

    public boolean continueDestroyBlock(net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) {
        return false;
    }

    /** Uses the held item on a block; nothing reacts in the stand-in. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** Uses the hand on an entity; nothing reacts in the stand-in. */
    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** A jab with a piercing weapon: the server finds what its line hits. */
    public void piercingAttack(net.minecraft.world.item.component.PiercingWeapon weapon) {
        minecraft.player.resetAttackStrengthTicker();
    }

    /** Uses the held item, unless it is cooling down; the server is told. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || stack.getUseDuration(player) <= 0 || player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        connection.send(new ServerboundUseItemPacket(hand));
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    /** Lets go of the item in use, and tells the server. */
    public void releaseUsingItem(Player player) {
        connection.send(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.RELEASE_USE_ITEM));
        player.releaseUsingItem();
    }
}
