package zenlero;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;

import net.minecraft.resources.Identifier;

/** Adds the mod's HUD layers to the game's HUD. */
public final class HudLayers {
    /** Whether the game runs inside another client whose HUD has boxes of its own. */
    public static final boolean FEATHER = FabricLoader.getInstance().isModLoaded("feather");

    private HudLayers() {}

    /** Adds a layer on top of the HUD; a layer for the plain HUD only is left out there. */
    public static void addLast(String id, HudElement element, boolean plainHudOnly) {
        if (plainHudOnly && FEATHER) return;
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("zenlero", id), element);
    }
}
