/*
 * Lets the arena's replay veto entity drawing: before the dispatcher runs its own visibility test,
 * Arena.replayHides is asked about the entity, and a true answer forces shouldRender to return
 * false.
 */
package zenlero.mixin;

import zenlero.arena.Arena;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityRenderDispatcher.class)
public class EntityRenderDispatcherMixin {
    // entities the replay hides are never drawn
    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true)
    private void zenlero$replayHidden(Entity entity, Frustum camera, double x, double y, double z,
                                     CallbackInfoReturnable<Boolean> cir) {
        // Only a true answer overrides; otherwise the vanilla check, including frustum culling,
        // runs as before.
        if (Arena.replayHides(entity)) cir.setReturnValue(false);
    }
}
