// Stand-in for the game's LivingEntityRenderer: a model with layers, drawn from a render state.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        implements RenderLayerParent<S, M> {
    protected final M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model) {
        this.model = model;
    }

    @Override
    public M getModel() { return model; }

    public final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    public abstract S createRenderState();

    /** Fills a state from the entity, as the game does each frame before drawing. */
    public void extractRenderState(T entity, S state, float partialTick) {
        state.id = entity.getId();
        state.ageInTicks = entity.tickCount + partialTick;
    }

    /** Draws the entity: the stand-in only runs its layers and returns those that drew. */
    public List<RenderLayer<S, M>> submit(S state) {
        List<RenderLayer<S, M>> drawn = new ArrayList<>();
        for (RenderLayer<S, M> layer : layers) if (layer.submit(state)) drawn.add(layer);
        return drawn;
    }
}
