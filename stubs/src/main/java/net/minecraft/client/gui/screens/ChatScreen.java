// Stand-in for the game's ChatScreen: chat opened, showing its history, with a line to type in. A
// click on a part of a line that runs a command runs it.
package net.minecraft.client.gui.screens;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public class ChatScreen extends Screen {
    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        Style style = minecraft.gui.hud.getChat().getClickedComponentStyleAt(event.x(), event.y());
        if (style != null && style.clickEvent() instanceof ClickEvent.RunCommand run) {
            minecraft.player.connection.sendCommand(run.command().startsWith("/") ? run.command().substring(1) : run.command());
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }
}
