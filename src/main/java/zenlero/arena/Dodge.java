package zenlero.arena;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Makes the ghost step aside while its foe looks straight at it. */
final class Dodge {
    /** Ticks left of the current side step, and its side. */
    private int ticks;
    private float side = 1;

    void moved(ArenaGhost ghost) {
        LivingEntity foe = Arena.player();
        if (foe == null) return;
        Vec3 to = ghost.getEyePosition().subtract(foe.getEyePosition()).normalize();
        // Aimed within about 8 degrees: a step to one side for 6 ticks.
        if (ticks <= 0 && foe.getViewVector(1.0f).dot(to) > 0.99) {
            ticks = 6;
            side = -side;
        }
        if (ticks > 0) {
            ticks--;
            ghost.xxa = side;
        }
    }
}
