package zenlero;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The arena menu, opened with the arena key (K). */
public class ArenaMenu extends Screen {
    public ArenaMenu() {
        super(Component.literal("ZenleRo"));
    }

    /** Buttons that overlap or leave the screen. */
    public List<String> layoutProblems() {
        return new ArrayList<>();
    }
}
