// Stand-in for the game's Hud: chat, the action bar, and the layers drawn each frame.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Hud {
    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    private Component overlayMessage;

    Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public ChatComponent getChat() { return chat; }
    public boolean isHidden() { return false; }

    public void setOverlayMessage(Component message, boolean animate) {
        overlayMessage = message;
        minecraft.console.println("[action bar] " + message.getString());
    }

    /** Draws the HUD: its layers, then the action bar text. */
    public void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        HudElementRegistry.render(g, delta);
        if (overlayMessage != null) g.centeredText(minecraft.font, overlayMessage, g.guiWidth() / 2, g.guiHeight() - 68, -1);
    }
}
