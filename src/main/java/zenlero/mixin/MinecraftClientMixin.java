package zenlero.mixin;

import zenlero.ZenleRoClient;
import zenlero.arena.Arena;
import zenlero.replay.ReplayPlayer;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class MinecraftClientMixin {
    /**
     * Shadowed to be read before the original click runs, and cleared after it in a drill that
     * forgives misses.
     */
    @Shadow private int missTime; // attack cooldown after a miss

    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void zenlero$click(CallbackInfoReturnable<Boolean> ci) {
        ReplayPlayer replay = Arena.replay();
        // During a replay the click goes to the replay, and cancelling at HEAD means the original
        // click and the RETURN hook below do not run.
        if (replay != null) {
            // In the free camera a click on a body goes to its eyes; any other click plays or pauses.
            Minecraft self = (Minecraft) (Object) this;
            ZenleRoClient.safe("replay click", () -> { if (!replay.click(self.player)) replay.togglePause(); });
            ci.cancel();
            return;
        }
        // This is captured at HEAD, before the original method can change the counter.
        boolean held = missTime > 0;
        ZenleRoClient.safe("onClick", () -> ZenleRoClient.FIGHT.onClick(held));
    }

    @Inject(method = "startAttack", at = @At("RETURN"))
    private void zenlero$clicked(CallbackInfoReturnable<Boolean> ci) {
        // This runs only when the original click completed.
        ZenleRoClient.safe("afterClick", () -> ZenleRoClient.FIGHT.afterClick());
        // Drills that forgive misses drop the wait after a click at nothing.
        if (Arena.forgivesMisses()) missTime = 0;
    }

    // no item use while a replay is running
    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void zenlero$use(CallbackInfo ci) {
        if (Arena.replaying()) ci.cancel();
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void zenlero$tickStart(CallbackInfo ci) {
        // FIGHT sees the state before the vanilla tick, and ZenleRoClient.tick sees it after.
        Minecraft self = (Minecraft) (Object) this;
        ZenleRoClient.safe("tickStart", () -> ZenleRoClient.FIGHT.tickStart(self));
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void zenlero$tick(CallbackInfo ci) {
        ZenleRoClient.tick((Minecraft) (Object) this);
    }
}
