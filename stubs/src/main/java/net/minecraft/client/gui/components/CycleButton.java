// Stand-in for the game's CycleButton: steps through its values on a click.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> label;
    private int index;

    public CycleButton(int x, int y, int width, int height, Component name, List<T> values, T value, Function<T, Component> label) {
        super(x, y, width, height, name);
        this.name = name;
        this.values = values;
        this.label = label;
        this.index = Math.max(0, values.indexOf(value));
        updateMessage();
    }

    public T getValue() { return values.get(index); }

    private void cycleValue(int delta) {
        index = Math.floorMod(index + delta, values.size());
        updateMessage();
    }

    private void updateMessage() {
        setMessage(Component.empty().append(name).append(": ").append(label.apply(getValue())));
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        cycleValue(1);
    }
}
