// Stand-in for the game's Screen: a titled set of widgets sized to the window.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() { return title; }

    /**
     * Fires only Fabric's AFTER_INIT, while Fabric API also fires BEFORE_INIT before init() runs.
     */
    public final void init(int width, int height) {
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, this, width, height);
    }

    protected void init() {}

    /** The widgets on this screen, as Fabric API's Screens.getWidgets hands them out. */
    public List<AbstractWidget> widgets() { return widgets; }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void clearWidgets() { widgets.clear(); }

    /** Lays the screen out again, as a resize does. */
    protected void rebuildWidgets() {
        widgets.clear();
        init();
    }

    public List<? extends GuiEventListener> children() { return widgets; }
    protected void setInitialFocus(GuiEventListener listener) { setFocused(listener); }

    public void setFocused(GuiEventListener listener) {
        for (AbstractWidget w : widgets) w.setFocused(w == listener);
    }

    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {}

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractBackground(g, mouseX, mouseY, partialTick);
        for (AbstractWidget w : widgets) if (w.visible) w.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget w : new ArrayList<>(widgets)) {
            if (w.mouseClicked(event, doubleClick)) {
                setFocused(w);
                return true;
            }
        }
        return false;
    }

    /**
     * Scrolls, drags and releases reach no widget here, while the game's Screen passes them to its
     * children.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) { return false; }
    public boolean mouseReleased(MouseButtonEvent event) { return false; }

    /**
     * A focused text field gets each key first, while the game's Screen closes on escape before
     * its children see it (if shouldCloseOnEsc allows) and moves focus with Tab.
     */
    public boolean keyPressed(KeyEvent event) {
        for (AbstractWidget w : widgets) if (w.isFocused() && w instanceof EditBox box && box.keyPressed(event)) return true;
        if (event.key() == 256) {
            onClose();
            return true;
        }
        return false;
    }

    /** Typed characters go to the focused text field. */
    public boolean charTyped(CharacterEvent event) {
        for (AbstractWidget w : widgets) if (w.isFocused() && w instanceof EditBox box) return box.charTyped(event);
        return false;
    }

    public boolean isPauseScreen() { return true; }
    public void tick() {}
    public void removed() {}
    public void onClose() { minecraft.gui.setScreen(null); }
}
