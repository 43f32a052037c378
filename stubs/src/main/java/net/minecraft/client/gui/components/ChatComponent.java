// Stand-in for the game's chat: every message the player sees is printed.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    public void addMessage(Component message) {
        Minecraft.getInstance().console.println("[chat] " + message.getString());
    }
}
