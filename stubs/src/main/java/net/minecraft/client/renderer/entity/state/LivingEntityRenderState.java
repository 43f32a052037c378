// Stand-in for the game's living entity render state.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.Pose;

public class LivingEntityRenderState extends EntityRenderState {
    public Pose pose = Pose.STANDING;
    public float xRot, walkAnimationSpeed, ticksSinceKineticHitFeedback;
}
