package zenlero;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Saved arena setups. */
public class SetupsScreen extends Screen {
    private final Screen parent;

    public SetupsScreen(Screen parent) {
        super(Component.literal("Setups"));
        this.parent = parent;
    }
}
