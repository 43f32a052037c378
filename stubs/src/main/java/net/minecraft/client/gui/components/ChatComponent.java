// Stand-in for the game's chat: every message the player sees is printed, kept to scroll back
// through, and drawn at the bottom left of the HUD for 10 seconds, or all of it while chat is open.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public class ChatComponent {
    /** A message and the chat tick it came in at. */
    public record GuiMessage(int addedTime, Component content) {}

    /** The messages kept to scroll back through, newest first; the game keeps 100. */
    private final List<GuiMessage> allMessages = new ArrayList<>();
    private int ticks;
    private boolean focused;

    public void addMessage(Component message) {
        Minecraft.getInstance().console.println("[chat] " + message.getString());
        allMessages.add(0, new GuiMessage(ticks, message));
        while (allMessages.size() > 100) allMessages.remove(allMessages.size() - 1);
    }

    public void addClientSystemMessage(Component message) {
        addMessage(message);
    }

    public void clearMessages(boolean clearSentHistory) {
        allMessages.clear();
    }

    public void tick() { ticks++; }

    /** The chat's height in pixels: 90 shut, 180 open. */
    public int getHeight() { return focused ? 180 : 90; }

    public int getLinesPerPage() { return getHeight() / 9; }

    /** The style of the text at (x, y) of the open chat, null off its text. */
    public Style getClickedComponentStyleAt(double x, double y) {
        Minecraft mc = Minecraft.getInstance();
        // Open, the chat shows 20 lines upward from 40 px above the bottom, 9 px each.
        int line = (int) Math.ceil((mc.getWindow().getGuiScaledHeight() - 40 - y) / 9) - 1;
        if (line < 0 || line >= Math.min(180 / 9, allMessages.size())) return null;
        int left = 4;
        for (Component part : allMessages.get(line).content().toFlatList()) {
            int width = mc.font.width(part);
            if (x >= left && x < left + width) return part.getStyle();
            left += width;
        }
        return null;
    }

    /** The newest lines upward from 40 px above the bottom; shut, only those under 200 ticks old. */
    public void render(GuiGraphicsExtractor g, boolean focused) {
        this.focused = focused;
        int lines = getLinesPerPage(), bottom = g.guiHeight() - 40;
        for (int i = 0; i < Math.min(lines, allMessages.size()); i++) {
            GuiMessage m = allMessages.get(i);
            if (!focused && ticks - m.addedTime() >= 200) break;
            g.text(Minecraft.getInstance().font, m.content(), 4, bottom - (i + 1) * 9, -1, true);
        }
    }
}
