// Stand-in for the game's EnergySwirlLayer: a scrolling swirl texture over a powered entity's model.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.resources.Identifier;

public abstract class EnergySwirlLayer<S extends EntityRenderState, M extends EntityModel<S>> extends RenderLayer<S, M> {
    protected EnergySwirlLayer(RenderLayerParent<S, M> renderer) {
        super(renderer);
    }

    @Override
    public boolean submit(S state) {
        if (!isPowered(state)) return false;
        // The texture is fetched and scrolled as the game would before drawing the model.
        getTextureLocation();
        xOffset(state.ageInTicks);
        return model() != null;
    }

    protected abstract boolean isPowered(S state);

    protected abstract float xOffset(float time);

    protected abstract Identifier getTextureLocation();

    protected abstract M model();
}
