// Stand-in for the game's system toasts.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

/**
 * Prints title and message; the id is ignored.
 */
public class SystemToast {
    public enum SystemToastId { PERIODIC_NOTIFICATION }

    public static void add(ToastManager manager, SystemToastId id, Component title, Component message) {
        manager.show(title.getString() + ": " + message.getString());
    }
}
