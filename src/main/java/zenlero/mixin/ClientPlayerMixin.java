/*
 * Overrides the game mode reported for a client player: survival is returned before vanilla looks
 * it up, when the arena is active and this is the arena's player. Other players, and this player
 * outside the arena, keep their real mode.
 */
package zenlero.mixin;

import zenlero.arena.Arena;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.level.GameType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** While the arena is active, its player always counts as being in survival. */
@Mixin(AbstractClientPlayer.class)
public abstract class ClientPlayerMixin {
    @Inject(method = "gameMode", at = @At("HEAD"), cancellable = true)
    private void zenlero$arenaIsSurvival(CallbackInfoReturnable<GameType> cir) {
        if (Arena.active() && (Object) this == Arena.player()) cir.setReturnValue(GameType.SURVIVAL);
    }
}
