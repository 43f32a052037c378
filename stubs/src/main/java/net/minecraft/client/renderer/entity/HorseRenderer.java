// Stand-in for the game's HorseRenderer: how horses and the other mounts are drawn.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.animal.equine.AbstractHorse;

/**
 * Its model is an empty part, not the game's horse model.
 */
public class HorseRenderer extends LivingEntityRenderer<AbstractHorse, LivingEntityRenderState, EntityModel<LivingEntityRenderState>> {
    public HorseRenderer(EntityRendererProvider.Context context) {
        super(context, new EntityModel<>(new ModelPart()) {});
    }

    @Override
    public LivingEntityRenderState createRenderState() { return new LivingEntityRenderState(); }
}
