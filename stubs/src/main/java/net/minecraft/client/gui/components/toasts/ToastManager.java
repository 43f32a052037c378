// Stand-in for the game's toast manager: each toast is printed.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.Minecraft;

public class ToastManager {
    public void show(String text) {
        Minecraft.getInstance().console.println("[toast] " + text);
    }
}
