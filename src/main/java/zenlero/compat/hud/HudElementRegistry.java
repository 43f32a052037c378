package zenlero.compat.hud;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Registers HUD elements drawn last, after a vanilla element, or in place of a
 * vanilla element. Replacements receive the previous element (initially the
 * vanilla one) so they can still draw it.
 */
public final class HudElementRegistry {
    private HudElementRegistry() {}

    private static final List<HudElement> LAST = new ArrayList<>();
    private static final Map<VanillaHudElements, List<HudElement>> AFTER = new EnumMap<>(VanillaHudElements.class);
    private static final Map<VanillaHudElements, HudElement> REPLACED = new EnumMap<>(VanillaHudElements.class);
    /**
     * Set on the first addLast so the shared callback is registered only once.
     */
    private static boolean registered;

    public static void addLast(class_2960 id, HudElement element) {
        if (!registered) {
            registered = true;
            // This one callback draws every LAST element in the order they were added.
            HudRenderCallback.EVENT.register((context, tickCounter) ->
                    { for (HudElement e : LAST) e.render(context, tickCounter); });
        }
        LAST.add(element);
    }

    public static void attachElementAfter(VanillaHudElements anchor, class_2960 id, HudElement element) {
        AFTER.computeIfAbsent(anchor, a -> new ArrayList<>()).add(element);
    }

    public static void replaceElement(VanillaHudElements anchor, Function<HudElement, HudElement> fn) {
        // Each replacement wraps the previous one, so the newest runs outermost. Only
        // STATUS_EFFECTS has a vanilla base that draws anything.
        HudElement base = REPLACED.containsKey(anchor) ? REPLACED.get(anchor)
                : (ctx, tc) -> HudHooks.vanilla(anchor, ctx, tc);
        REPLACED.put(anchor, fn.apply(base));
    }

    /** Called by the HUD mixin after a hooked vanilla element draws. */
    public static void after(VanillaHudElements anchor, class_332 context, class_9779 tickCounter) {
        List<HudElement> list = AFTER.get(anchor);
        // Anchors with nothing attached draw nothing extra.
        if (list != null) for (HudElement e : list) e.render(context, tickCounter);
    }

    /** Called by the HUD mixin per element; null means let vanilla draw. */
    public static HudElement replacement(VanillaHudElements anchor) {
        // Returns null while the vanilla body runs for this anchor, so the base's call into it
        // does not loop back into the replacement.
        return HudHooks.inVanilla(anchor) ? null : REPLACED.get(anchor);
    }
}
