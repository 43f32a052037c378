package zenlero.mixin;

import zenlero.client.ClientMods;
import zenlero.client.FeatherModules;

import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Dropped items blink in their last 20 seconds, faster near the end. The item's age counts from
 * when this client first saw it; it is gone at 6000 ticks. Left to the other client while its own
 * item despawn module is on.
 */
@Mixin(ItemEntityRenderer.class)
public abstract class ItemEntityRendererMixin {
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/item/ItemEntity;Lnet/minecraft/client/renderer/entity/state/ItemEntityRenderState;F)V",
            at = @At("TAIL"))
    private void zenlero$blink(ItemEntity item, ItemEntityRenderState state, float partialTick, CallbackInfo ci) {
        if (!ClientMods.get().itemDespawn || FeatherModules.itemDespawn) return;
        int left = 6000 - item.getAge();
        if (left > 400) return;
        // On and off every second, then every half second under 10 s and every 0.2 s under 5 s.
        int half = left > 200 ? 10 : left > 100 ? 5 : 2;
        if ((left / half) % 2 == 1) state.item = ItemStack.EMPTY;
    }
}
