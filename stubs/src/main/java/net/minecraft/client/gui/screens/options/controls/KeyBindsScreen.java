// Stand-in for the game's KeyBindsScreen: the game's own controls list.
package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Shows no keys, unlike the game's controls list.
 */
public class KeyBindsScreen extends Screen {
    private final Screen parent;

    public KeyBindsScreen(Screen parent, Options options) {
        super(Component.literal("Key Binds"));
        this.parent = parent;
    }

    @Override
    public void onClose() { minecraft.gui.setScreen(parent); }
}
