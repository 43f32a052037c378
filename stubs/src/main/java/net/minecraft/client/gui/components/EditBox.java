// Stand-in for the game's EditBox: a one-line text field that takes typed characters while focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Text is only added or removed at the end, with no cursor or selection as the game's EditBox has,
 * and backspace is the only key this stub handles.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setFocused(true);
    }

    public boolean charTyped(CharacterEvent event) {
        if (!isFocused() || !active || value.length() >= maxLength) return false;
        setValue(value + Character.toString(event.codepoint()));
        return true;
    }

    /** Backspace takes the last character off. */
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || event.key() != 259 || value.isEmpty()) return false;
        setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (value.isEmpty() && hint != null && !isFocused()) g.text(Minecraft.getInstance().font, hint, x + 4, y + (height - 8) / 2, 0xFF707070, true);
        else g.text(font, value, x + 4, y + (height - 8) / 2, -1, true);
    }
}
