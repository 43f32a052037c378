// Stand-in for the game's text Style: a colour, bold/italic, and click and hover actions.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, boolean bold, boolean italic, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, false, false, null, null);

    public TextColor getColor() { return color == null ? null : new TextColor(color); }
    public HoverEvent getHoverEvent() { return hoverEvent; }
    /** The stand-in's styles carry no insertion text. */
    public String getInsertion() { return null; }

    public Style withColor(int rgb) { return new Style(rgb, bold, italic, clickEvent, hoverEvent); }
    public Style withClickEvent(ClickEvent e) { return new Style(color, bold, italic, e, hoverEvent); }
    public Style withHoverEvent(HoverEvent e) { return new Style(color, bold, italic, clickEvent, e); }

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> new Style(color, true, italic, clickEvent, hoverEvent);
            case ITALIC -> new Style(color, bold, true, clickEvent, hoverEvent);
            case RESET -> EMPTY;
            default -> f.isColor() ? withColor(f.getColor()) : this;
        };
    }
}
