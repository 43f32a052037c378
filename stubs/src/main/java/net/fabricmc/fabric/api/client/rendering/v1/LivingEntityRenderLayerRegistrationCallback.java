// Stand-in for Fabric API's LivingEntityRenderLayerRegistrationCallback: the stand-in game fires
// it as it makes each living entity's renderer, so mods can add layers to it.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EntityType;

@FunctionalInterface
public interface LivingEntityRenderLayerRegistrationCallback {
    Event<LivingEntityRenderLayerRegistrationCallback> EVENT = new Event<>(all -> (type, renderer, helper, context) -> {
        for (LivingEntityRenderLayerRegistrationCallback l : all) l.registerRenderLayers(type, renderer, helper, context);
    });

    void registerRenderLayers(EntityType<?> entityType, LivingEntityRenderer<?, ?, ?> entityRenderer,
            RegistrationHelper registrationHelper, EntityRendererProvider.Context context);

    interface RegistrationHelper {
        void register(RenderLayer<?, ?> renderLayer);
    }
}
