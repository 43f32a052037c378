/*
 * Limits the local player's game mode while the arena is active: block breaking is refused, block
 * and entity use passes, and item use runs through a whitelist keyed on replay, freeze and
 * permission state. Outside the arena every hook but the piercing-attack one leaves vanilla alone.
 */
package zenlero.mixin;

import zenlero.ZenleRoClient;
import zenlero.arena.Arena;
import zenlero.arena.ArenaPotions;
import zenlero.arena.ArenaWind;
import zenlero.arena.ArenaXp;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.KineticWeapon;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MultiPlayerGameMode.class)
public abstract class GameModeMixin {
    /** No block breaking while the arena is active. */
    @Inject(method = {"startDestroyBlock", "continueDestroyBlock"}, at = @At("HEAD"), cancellable = true)
    private void zenlero$noBreaking(CallbackInfoReturnable<Boolean> cir) {
        // Returning false ends either call before vanilla starts or continues breaking.
        if (Arena.active()) cir.setReturnValue(false);
    }

    @Inject(method = {"useItemOn", "interact"}, at = @At("HEAD"), cancellable = true)
    private void zenlero$noUsing(CallbackInfoReturnable<InteractionResult> cir) {
        // PASS is returned before vanilla runs, so nothing is used on the block or entity.
        if (Arena.active()) cir.setReturnValue(InteractionResult.PASS);
    }

    /**
     * In the arena only allowed items can be used: wind charges, kinetic weapons, potions and
     * experience bottles when permitted, and blocking items off cooldown.
     */
    @Inject(method = "useItem", at = @At("HEAD"), cancellable = true)
    private void zenlero$allowedItemsOnly(Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        if (!Arena.active()) return;
        ItemStack stack = player.getItemInHand(hand);
        // Throws, dashes and drinking need no replay and no freeze; a frozen arena still reaches
        // the blocking check below.
        if (!Arena.replaying() && !Arena.frozen()) {
            boolean potions = Arena.potionsAllowed();
            if (stack.is(Items.WIND_CHARGE) && Arena.windChargesAllowed()) {
                // The arena throws the charge itself; the result is SUCCESS only if it reports a
                // throw, otherwise PASS.
                cir.setReturnValue(ArenaWind.throwFrom(player, hand) ? InteractionResult.SUCCESS : InteractionResult.PASS);
                return;
            }
            // Any kinetic weapon starts use with its sound, whatever the permission flags.
            KineticWeapon dash = stack.get(DataComponents.KINETIC_WEAPON);
            if (dash != null) {
                player.startUsingItem(hand);
                dash.makeSound(player);
                cir.setReturnValue(InteractionResult.CONSUME);
                return;
            }
            // && binds before ||, so this reads as a permitted splash potion or a permitted
            // experience bottle.
            if (stack.is(Items.SPLASH_POTION) && potions || stack.is(Items.EXPERIENCE_BOTTLE) && ArenaXp.bottles()) {
                ArenaPotions.throwFrom(player, hand);
                cir.setReturnValue(InteractionResult.SUCCESS);
                return;
            }
            if (stack.is(Items.POTION) && potions) {
                player.startUsingItem(hand);
                cir.setReturnValue(InteractionResult.CONSUME);
                return;
            }
        }
        // Blocking items can be raised unless a replay is running or they are on cooldown.
        if (!Arena.replaying() && stack.has(DataComponents.BLOCKS_ATTACKS) && !player.getCooldowns().isOnCooldown(stack)) {
            // Every other case, a forbidden charge or potion included, ends as PASS, so vanilla
            // item use never runs in the arena.
            player.startUsingItem(hand);
            cir.setReturnValue(InteractionResult.CONSUME);
        } else cir.setReturnValue(InteractionResult.PASS);
    }

    /** Reports piercing attacks to the fight tracker. */
    @Inject(method = "piercingAttack", at = @At("HEAD"))
    private void zenlero$jab(CallbackInfo ci) {
        // No arena check: every piercing attack reports the client's own player.
        ZenleRoClient.FIGHT.onJab(Minecraft.getInstance().player);
    }
}
