// Stand-in for the game's EntityRenderDispatcher: decides which entities are drawn.
package net.minecraft.client.renderer.entity;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.Entity;

/**
 * Makes renderers for players, dropped items and mounts only, so other entities get null, unlike
 * the game, which has one for every type.
 */
public class EntityRenderDispatcher {
    private AvatarRenderer<Player> playerRenderer;
    private ItemEntityRenderer itemRenderer;
    private HorseRenderer horseRenderer;

    /** Makes the renderers, as the game does once its resources are loaded; mods add their layers then. */
    @SuppressWarnings("unchecked")
    public void onResourceManagerReload(ResourceManager manager) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        // Every player shares this wide-armed renderer, while the game also keeps a slim one and
        // picks by skin.
        AvatarRenderer<Player> renderer = new AvatarRenderer<>(context, false);
        LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderLayers(EntityType.PLAYER, renderer,
                layer -> renderer.addLayer((RenderLayer<AvatarRenderState, PlayerModel>) layer), context);
        playerRenderer = renderer;
        itemRenderer = new ItemEntityRenderer(context);
        horseRenderer = new HorseRenderer(context);
    }

    /** The renderer of an entity; the stand-in has them for players, dropped items and mounts. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        return (EntityRenderer<? super T, ?>) (entity instanceof Player ? playerRenderer
                : entity instanceof net.minecraft.world.entity.item.ItemEntity ? itemRenderer
                : entity instanceof net.minecraft.world.entity.animal.equine.AbstractHorse ? horseRenderer : null);
    }

    public <E extends Entity> boolean shouldRender(E entity, Frustum frustum, double camX, double camY, double camZ) {
        return !entity.isRemoved() && frustum.isVisible(entity.getBoundingBox());
    }
}
