/*
 * Shows a drill's remaining time as a boss bar by feeding locally built add, update and remove
 * packets straight to the client's boss overlay. show is meant to be called repeatedly: the first
 * call with a drill adds the bar, later calls resend its color, progress and name, and a null
 * drill or a disabled option removes it. The two static fields carry the bar between calls.
 */
package zenlero.arena;

import java.util.UUID;

import zenlero.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.BossEvent;

/**
 * The drill's time bar, shown through the client's boss bar overlay.
 */
final class TimeBar {
    /**
     * Kept across calls so every update and the removal target the id the add packet registered.
     */
    private static ServerBossEvent bar;
    /**
     * Last name sent, so an unchanged name is not resent.
     */
    private static String shown;

    private TimeBar() {
    }

    /** Show this drill, or null to remove the bar. */
    static void show(Drill drill) {
        // With the option off, this takes the removal path, so a visible bar disappears.
        if (!Config.INSTANCE.timeBar) drill = null;
        BossHealthOverlay gui = Minecraft.getInstance().gui.hud.getBossOverlay();
        if (drill == null) {
            if (bar != null) gui.update(ClientboundBossEventPacket.createRemovePacket(bar.getId()));
            bar = null;
            shown = null;
            return;
        }
        String text = Warmup.title(drill) + " · " + drill.secondsLeft() + "s" + drill.barNote();
        if (bar == null) {
            bar = new ServerBossEvent(UUID.randomUUID(), Component.literal(text),
                    BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS);
            bar.setProgress(drill.timeLeft());
            gui.update(ClientboundBossEventPacket.createAddPacket(bar));
            shown = text;
            return;
        }
        if (bar.getColor() != drill.barColor()) {
            bar.setColor(drill.barColor());
            gui.update(ClientboundBossEventPacket.createUpdateStylePacket(bar));
        }
        // Clamped, so a time left of 1.2 sends 1 and -0.1 sends 0.
        bar.setProgress(Math.max(0f, Math.min(1f, drill.timeLeft())));
        gui.update(ClientboundBossEventPacket.createUpdateProgressPacket(bar));
        // only resend the name when the text changed
        if (!text.equals(shown)) {
            shown = text;
            bar.setName(Component.literal(text));
            gui.update(ClientboundBossEventPacket.createUpdateNamePacket(bar));
        }
    }
}
