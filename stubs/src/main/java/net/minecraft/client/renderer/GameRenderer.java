// Stand-in for the game's GameRenderer: its camera.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4fStack;

/**
 * Holds the camera and render target; its hurt tilt is never scaled by the damage-tilt option or
 * rolled on death, unlike the game's.
 */
public class GameRenderer {
    private final Camera mainCamera;
    private final RenderTarget mainRenderTarget = new RenderTarget();

    private final Minecraft minecraft;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.mainCamera = new Camera(minecraft);
    }

    public Camera mainCamera() { return mainCamera; }

    public void tick() {
        mainCamera.tick();
    }

    /** The view's tilt while hurt: turned toward the hit, rolled, and turned back. */
    public void bobHurt(Matrix4fStack pose, float partialTick) {
        if (!(minecraft.getCameraEntity() instanceof LivingEntity living)) return;
        float hurt = living.hurtTime - partialTick;
        if (hurt < 0) return;
        hurt = hurt / living.hurtDuration;
        hurt = Mth.sin(hurt * hurt * hurt * hurt * (float) Math.PI);
        float dir = living.getHurtDir();
        pose.rotateY(-dir * Mth.DEG_TO_RAD);
        pose.rotateZ(-hurt * 14.0f * Mth.DEG_TO_RAD);
        pose.rotateY(dir * Mth.DEG_TO_RAD);
    }
    public RenderTarget mainRenderTarget() { return mainRenderTarget; }
}
