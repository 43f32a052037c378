// Stand-in for the game's Gui: the open screen and the HUD.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;

/**
 * Holds the HUD and the open screen; setScreen runs removed and the remove listeners on the old
 * screen, then initialises the next one at the window's scaled size.
 */
public class Gui {
    public final Hud hud;
    private final Minecraft minecraft;
    private final ToastManager toastManager = new ToastManager();
    private Screen screen;

    public ToastManager toastManager() { return toastManager; }

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.hud = new Hud(minecraft);
    }

    public Screen screen() { return screen; }

    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
            ScreenEvents.remove(screen).invoker().onRemove(screen);
        }
        screen = next;
        if (next != null) next.init(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
    }
}
