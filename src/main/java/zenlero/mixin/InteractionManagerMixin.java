/*
 * Wraps the game mode's attack call. While the arena is frozen the attack is cancelled outright;
 * otherwise the local player's attacks on a non-null target are reported to arena combat, when an
 * arena is active, and then to the fight tracker, and ArenaCombat.afterYourAttack runs when attack
 * returns.
 */
package zenlero.mixin;

import zenlero.ZenleRoClient;
import zenlero.arena.Arena;
import zenlero.arena.ArenaCombat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MultiPlayerGameMode.class)
public class InteractionManagerMixin {
    @Inject(method = "attack", at = @At("HEAD"), cancellable = true)
    private void zenlero$attack(Player player, Entity target, CallbackInfo ci) {
        // No attack lands before the round starts.
        if (Arena.frozen()) {
            ci.cancel();
            return;
        }
        // Attacks by another player, or with no target, skip both reports but still reach
        // afterYourAttack on return.
        if (player == Minecraft.getInstance().player && target != null) {
            if (Arena.active()) {
                ZenleRoClient.safe("arena attack", () -> ArenaCombat.beforeYourAttack(player));
            }
            ZenleRoClient.safe("onAttack", () -> ZenleRoClient.FIGHT.onAttack(player, target));
        }
    }

    /**
     * A HEAD cancel returns before any original return point, so frozen attacks never call
     * afterYourAttack.
     */
    @Inject(method = "attack", at = @At("RETURN"))
    private void zenlero$attacked(Player player, Entity target, CallbackInfo ci) {
        ArenaCombat.afterYourAttack();
    }
}
