// Stand-in for the game's BossHealthOverlay: the boss bars at the top of the screen.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.world.BossEvent;

public class BossHealthOverlay {
    /** A shown bar. */
    public static final class Bar {
        public Component name;
        public float progress;
        public BossEvent.BossBarColor color;
    }

    private final Minecraft minecraft;
    private final Map<UUID, Bar> events = new LinkedHashMap<>();

    public BossHealthOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Map<UUID, Bar> events() { return events; }

    public void update(ClientboundBossEventPacket packet) {
        if (packet.operation() == ClientboundBossEventPacket.Operation.REMOVE) {
            events.remove(packet.id());
            return;
        }
        Bar bar = events.computeIfAbsent(packet.id(), id -> new Bar());
        switch (packet.operation()) {
            case ADD -> {
                bar.name = packet.name();
                bar.progress = packet.progress();
                bar.color = packet.color();
            }
            case UPDATE_NAME -> bar.name = packet.name();
            case UPDATE_PROGRESS -> bar.progress = packet.progress();
            case UPDATE_STYLE -> bar.color = packet.color();
            default -> { }
        }
    }

    /** Each bar's name, centred at the top. */
    public void extractRenderState(GuiGraphicsExtractor g) {
        int y = 3;
        for (Bar bar : events.values()) {
            // Only the name is drawn here; the game also draws each bar, filled to its progress,
            // under the name, and stops adding bars once they reach a third of the screen height.
            g.centeredText(minecraft.font, bar.name, g.guiWidth() / 2, y, -1);
            y += 19;
        }
    }
}
