package zenlero.mixin;

import zenlero.ZenleRoClient;
import zenlero.arena.Arena;
import zenlero.arena.ArenaCombat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerControllerMP.class)
public class InteractionManagerMixin {
    @Inject(method = "func_78764_a", at = @At("HEAD"))
    private void zenlero$attack(EntityPlayer player, Entity target, CallbackInfo ci) {
        // Only the local player's attacks on a non-null target are reported.
        if (player == Minecraft.func_71410_x().field_71439_g && target != null) {
            if (Arena.active()) {
                // The arena hook runs before FIGHT.onAttack.
                ZenleRoClient.safe("arena attack", () -> ArenaCombat.beforeYourAttack(player));
            }
            ZenleRoClient.safe("onAttack", () -> ZenleRoClient.FIGHT.onAttack(player, target));
        }
    }

    @Inject(method = "func_78764_a", at = @At("RETURN"))
    private void zenlero$attacked(EntityPlayer player, Entity target, CallbackInfo ci) {
        // This runs on every return, for any player and even a null target.
        ArenaCombat.afterYourAttack();
    }
}
