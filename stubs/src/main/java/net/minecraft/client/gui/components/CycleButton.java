// Stand-in for the game's CycleButton: steps through its values on a click.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Steps forward on every click, while the game's CycleButton steps backward on a shift-click and
 * also cycles on the mouse wheel, which this stub ignores.
 */
public class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> label;
    private int index;
    private OnValueChange<T> onValueChange = (button, value) -> {};

    /** Told each new value. */
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    /** Makes a button from a label for each value and the value it starts on. */
    public static final class Builder<T> {
        private final Function<T, Component> label;
        private final T initial;
        private List<T> values = List.of();

        Builder(Function<T, Component> label, T initial) {
            this.label = label;
            this.initial = initial;
        }

        public Builder<T> withValues(java.util.Collection<T> values) {
            this.values = List.copyOf(values);
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            CycleButton<T> button = new CycleButton<>(x, y, width, height, name, values, initial, label);
            button.onValueChange = onValueChange;
            return button;
        }
    }

    public static <T> Builder<T> builder(Function<T, Component> label, T initial) {
        return new Builder<>(label, initial);
    }

    public static Builder<Boolean> booleanBuilder(Component on, Component off, boolean initial) {
        return new Builder<Boolean>(v -> v ? on : off, initial).withValues(List.of(true, false));
    }

    public static Builder<Boolean> onOffBuilder(boolean initial) {
        return booleanBuilder(Component.literal("ON"), Component.literal("OFF"), initial);
    }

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
        onValueChange.onValueChange(this, getValue());
    }

    private void updateMessage() {
        setMessage(Component.empty().append(name).append(": ").append(label.apply(getValue())));
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        cycleValue(1);
    }
}
