// Stand-in for the game's Camera: it sits at the player's eyes and looks where they look.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Minecraft minecraft;

    public Camera(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    private Entity entity;
    /** The eye height it sits at, easing toward the entity's, and the last tick's. */
    private float eyeHeight, eyeHeightOld;

    /** Follows the camera entity; a new one starts at its eye height, a change of height eases in. */
    public void tick() {
        Entity next = minecraft.getCameraEntity();
        if (next != entity) {
            entity = next;
            if (next != null) eyeHeight = eyeHeightOld = next.getEyeHeight();
        } else if (entity != null) {
            eyeHeightOld = eyeHeight;
            eyeHeight += (entity.getEyeHeight() - eyeHeight) * 0.5f;
        }
    }

    public Vec3 position() {
        if (minecraft.player == null) return Vec3.ZERO;
        return entity == minecraft.player ? minecraft.player.getPosition(1.0f).add(0, eyeHeight, 0) : minecraft.player.getEyePosition();
    }
    public float yRot() { return minecraft.player == null ? 0 : minecraft.player.getYRot(); }
    public float xRot() { return minecraft.player == null ? 0 : minecraft.player.getXRot(); }
}
