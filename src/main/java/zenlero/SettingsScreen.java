package zenlero;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The arena settings. */
public class SettingsScreen extends Screen {
    private final Screen parent;

    public SettingsScreen(Screen parent) {
        super(Component.literal("Arena settings"));
        this.parent = parent;
    }

    /** The word with its first letter in upper case. */
    public static String cap(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
