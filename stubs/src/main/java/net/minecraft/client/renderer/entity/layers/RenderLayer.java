// Stand-in for the game's RenderLayer: something drawn over an entity's model. The stand-in
// draws nothing; submit says whether the layer would draw for a state.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class RenderLayer<S extends EntityRenderState, M extends EntityModel<? super S>> {
    private final RenderLayerParent<S, M> renderer;

    protected RenderLayer(RenderLayerParent<S, M> renderer) {
        this.renderer = renderer;
    }

    /** Whether the layer drew anything for this state. */
    public abstract boolean submit(S state);
}
