// Stand-in for the game's InterpolationHandler: where an entity is being eased to.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class InterpolationHandler {
    private Target target;

    public Target target() { return target; }
    public boolean hasActiveInterpolation() { return target != null; }

    public record Target(Vec3 position, float yRot, float xRot) {}
}
