// Stand-in for the game's Frustum: what the camera can see (the stand-in sees every box).
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public boolean isVisible(AABB box) { return true; }
}
