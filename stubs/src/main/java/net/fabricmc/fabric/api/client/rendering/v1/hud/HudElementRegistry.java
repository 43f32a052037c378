// Stand-in for Fabric API's HudElementRegistry: the HUD's layers in draw order, the game's own first.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private record Layer(Identifier id, HudElement element) {}

    private static final List<Layer> LAYERS = new ArrayList<>();

    static {
        // The stand-in game draws nothing of its own in these layers but the effect icons.
        for (Identifier id : List.of(VanillaHudElements.CROSSHAIR, VanillaHudElements.ARMOR_BAR, VanillaHudElements.FOOD_BAR,
                VanillaHudElements.MOB_EFFECTS, VanillaHudElements.OVERLAY_MESSAGE)) {
            LAYERS.add(new Layer(id, id.equals(VanillaHudElements.MOB_EFFECTS)
                    ? (graphics, delta) -> Minecraft.getInstance().gui.hud.extractEffects(graphics) : (graphics, delta) -> {}));
        }
    }

    private HudElementRegistry() {}

    public static void addLast(Identifier id, HudElement element) {
        LAYERS.add(new Layer(id, element));
    }

    public static void attachElementAfter(Identifier after, Identifier id, HudElement element) {
        LAYERS.add(index(after) + 1, new Layer(id, element));
    }

    public static void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        int i = index(id);
        LAYERS.set(i, new Layer(id, replacer.apply(LAYERS.get(i).element())));
    }

    /** Draws every layer in order. */
    public static void render(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        for (Layer layer : List.copyOf(LAYERS)) layer.element().extractRenderState(graphics, delta);
    }

    private static int index(Identifier id) {
        for (int i = 0; i < LAYERS.size(); i++) if (LAYERS.get(i).id().equals(id)) return i;
        // This stub holds only the five layers listed above, so naming any other of the game's HUD
        // layers throws here, while Fabric's registry holds all of them.
        throw new IllegalArgumentException("no HUD element " + id);
    }
}
