// Stand-in for the game's ChatScreen: chat opened, showing its history, with a line to type in.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
    }
}
