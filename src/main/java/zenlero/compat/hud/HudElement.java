package zenlero.compat.hud;

import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * A piece of HUD content drawn with the draw context and tick counter.
 */
@FunctionalInterface
public interface HudElement {
    /**
     * Receives the same context and tick counter that the calling hook was given.
     */
    void render(class_332 context, class_9779 tickCounter);
}
