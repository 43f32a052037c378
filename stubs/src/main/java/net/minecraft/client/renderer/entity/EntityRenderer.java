// Stand-in for the game's EntityRenderer: fills a render state from an entity each frame, then
// draws from the state. Nothing is drawn; submit says whether anything would be.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected EntityRenderer(EntityRendererProvider.Context context) {}

    public abstract S createRenderState();

    /** A fresh state filled from the entity. */
    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        state.id = entity.getId();
        state.ageInTicks = entity.tickCount + partialTick;
        Entity camera = Minecraft.getInstance().getCameraEntity();
        state.nameTag = shouldShowName(entity, camera == null ? 0 : entity.distanceToSqr(camera)) ? entity.getName() : null;
    }

    /** Plain entities show no name tag. */
    protected boolean shouldShowName(T entity, double distanceToCameraSq) {
        return false;
    }

    public abstract boolean submit(S state);
}
