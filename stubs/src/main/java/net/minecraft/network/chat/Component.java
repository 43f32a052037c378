// Stand-in for the game's text Component: literal or translated text with siblings and a style.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The plain text, siblings included. */
    String getString();

    Style getStyle();


    ComponentContents getContents();

    /** This component and its siblings, each part with its own text and style. */
    List<Component> toFlatList();

    /** The text as the font lays it out. */
    default net.minecraft.util.FormattedCharSequence getVisualOrderText() {
        return net.minecraft.util.FormattedCharSequence.forward(getString(), getStyle());
    }

    default MutableComponent copy() {
        return literal(getString());
    }
}
