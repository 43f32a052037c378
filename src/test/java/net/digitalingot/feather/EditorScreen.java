package net.digitalingot.feather;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A screen named as the Feather client's HUD editor is, for ClientJobsTest. */
public class EditorScreen extends Screen {
    public EditorScreen() {
        super(Component.literal("Feather HUD"));
    }
}
