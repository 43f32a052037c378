// Stand-in for the game's LivingEntityRenderer: a model with layers, drawn from a render state.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected final M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model) {
        super(context);
        this.model = model;
    }

    @Override
    public M getModel() { return model; }

    public final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    /** Other players show their name; you don't see your own. */
    @Override
    protected boolean shouldShowName(T entity, double distanceToCameraSq) {
        return entity instanceof Player && entity != Minecraft.getInstance().getCameraEntity();
    }

    /** Draws the entity: the stand-in runs its layers and keeps those that drew. */
    @Override
    public boolean submit(S state) {
        drawnLayers.clear();
        for (RenderLayer<S, M> layer : layers) if (layer.submit(state)) drawnLayers.add(layer);
        return true;
    }

    /** The layers that drew at the last submit. */
    public final List<RenderLayer<S, M>> drawnLayers = new ArrayList<>();
}
