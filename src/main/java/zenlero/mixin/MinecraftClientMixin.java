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

@Mixin(Minecraft.class)
public abstract class MinecraftClientMixin {
    /**
     * This is shadowed only to be read before the original click runs.
     */
    @Shadow private int field_71429_W; // leftClickCounter: attack cooldown

    @Inject(method = "func_147116_af", at = @At("HEAD"), cancellable = true)
    private void zenlero$click(CallbackInfo ci) {
        ReplayPlayer replay = Arena.replay();
        // During a replay the click goes to the replay, and cancelling at HEAD means the original
        // click and the RETURN hook below do not run.
        if (replay != null) {
            ZenleRoClient.safe("replay click", replay::click);
            ci.cancel();
            return;
        }
        // This is captured at HEAD, before the original method can change the counter.
        boolean held = field_71429_W > 0;
        ZenleRoClient.safe("onClick", () -> ZenleRoClient.FIGHT.onClick(held));
    }

    @Inject(method = "func_147116_af", at = @At("RETURN"))
    private void zenlero$clicked(CallbackInfo ci) {
        // This runs only when the original click completed.
        ZenleRoClient.safe("afterClick", () -> ZenleRoClient.FIGHT.afterClick());
    }

    // no item use while a replay is running
    @Inject(method = "func_147121_ag", at = @At("HEAD"), cancellable = true)
    private void zenlero$use(CallbackInfo ci) {
        if (Arena.replaying()) ci.cancel();
    }

    @Inject(method = "func_71407_l", at = @At("HEAD"))
    private void zenlero$tickStart(CallbackInfo ci) {
        // FIGHT sees the state before the vanilla tick, and ZenleRoClient.tick sees it after.
        Minecraft self = (Minecraft) (Object) this;
        ZenleRoClient.safe("tickStart", () -> ZenleRoClient.FIGHT.tickStart(self));
    }

    @Inject(method = "func_71407_l", at = @At("TAIL"))
    private void zenlero$tick(CallbackInfo ci) {
        ZenleRoClient.tick((Minecraft) (Object) this);
    }
}
