// Stand-in for the game's DisconnectedScreen: why the server let you go, with a way back.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Only the reason is drawn, not the title, unlike the game's DisconnectedScreen.
 */
public class DisconnectedScreen extends Screen {
    private final Screen parent;
    private final Component reason;

    public DisconnectedScreen(Screen parent, Component title, Component reason) {
        super(title);
        this.parent = parent;
        this.reason = reason;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Back to server list"), b -> minecraft.gui.setScreen(parent))
                .bounds(width / 2 - 100, height / 2 + 10, 200, 20).build());
    }

    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(font, reason, width / 2, height / 2 - 20, 0xFFAAAAAA);
    }
}
