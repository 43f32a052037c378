// Stand-in for the game's DeathScreen: how the player died, and the Respawn button.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Respawn is the only button and works at once, while the game's DeathScreen adds a title-screen
 * button and enables both after a delay.
 */
public class DeathScreen extends Screen {
    private final Component causeOfDeath;

    public DeathScreen(Component causeOfDeath) {
        super(Component.literal("You Died!"));
        this.causeOfDeath = causeOfDeath;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Respawn"), b -> {
            minecraft.player.respawn();
            b.active = false;
        }).bounds(width / 2 - 100, height / 4 + 72, 200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(font, title, width / 2, 30, 0xFFFFFFFF);
        g.centeredText(font, causeOfDeath, width / 2, 85, 0xFFFFFFFF);
    }

    /** Escape doesn't close it: only a respawn does. */
    @Override
    public void onClose() {}
}
