// Stand-in for the game's mouse click event: where, and which button.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) implements InputWithModifiers {
    public int modifiers() { return buttonInfo.modifiers(); }
    public int button() { return buttonInfo.button(); }
}
