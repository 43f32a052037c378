// Stand-in for the game's chat: every message the player sees is printed.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    /** The messages kept to scroll back through, newest first; the game keeps 100. */
    private final List<Component> allMessages = new ArrayList<>();

    public void addMessage(Component message) {
        Minecraft.getInstance().console.println("[chat] " + message.getString());
        allMessages.add(0, message);
        while (allMessages.size() > 100) allMessages.remove(allMessages.size() - 1);
    }

    public void addClientSystemMessage(Component message) {
        addMessage(message);
    }

    public void clearMessages(boolean clearSentHistory) {
        allMessages.clear();
    }
}
