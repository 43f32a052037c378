// Stand-in for the game's Hud: chat, the action bar, and the layers drawn each frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.network.chat.numbers.StyledFormat;
import net.minecraft.world.scores.Objective;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;

public class Hud {
    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    private Component overlayMessage;

    Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.bossOverlay = new net.minecraft.client.gui.components.BossHealthOverlay(minecraft);
        this.tabList = new PlayerTabOverlay(minecraft);
    }

    public ChatComponent getChat() { return chat; }

    private final PlayerTabOverlay tabList;

    /** The icons of the player's effects in a row at the top right. */
    public void extractEffects(GuiGraphicsExtractor g) {
        if (minecraft.player == null) return;
        int x = g.guiWidth();
        for (net.minecraft.world.effect.MobEffectInstance e : minecraft.player.getActiveEffects()) {
            if (!e.showIcon()) continue;
            // All shown effects share one row at y 1 here; the game puts harmful effects in a
            // second row below.
            x -= 25;
            g.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, getMobEffectSprite(e.getEffect()), x, 1, 24, 24);
        }
    }

    /** The sidebar: the objective's title over the 15 highest scores, names left, scores right. */
    private void displayScoreboardSidebar(GuiGraphicsExtractor g, Objective objective) {
        NumberFormat format = objective.numberFormatOrDefault(StyledFormat.SIDEBAR_DEFAULT);
        List<Map.Entry<String, Integer>> rows = new ArrayList<>(minecraft.level.getScoreboard().listPlayerScores(objective).entrySet());
        // Equal scores keep the map's order here; the game sorts them by name and leaves out
        // hidden entries.
        rows.sort((a, b) -> b.getValue() - a.getValue());
        if (rows.size() > 15) rows = rows.subList(0, 15);
        Font font = minecraft.font;
        int width = font.width(objective.getDisplayName());
        for (Map.Entry<String, Integer> row : rows)
            width = Math.max(width, font.width(row.getKey()) + (format.format(row.getValue()).getString().isEmpty() ? 0 : 2 + font.width(format.format(row.getValue()))));
        int height = rows.size() * font.lineHeight;
        int bottom = g.guiHeight() / 2 + height / 3, right = g.guiWidth() - 3, left = right - width;
        int top = bottom - height;
        g.fill(left - 2, top - font.lineHeight - 1, right, top - 1, 0x66000000);
        g.text(font, objective.getDisplayName(), left + width / 2 - font.width(objective.getDisplayName()) / 2, top - font.lineHeight, -1, false);
        for (int i = 0; i < rows.size(); i++) {
            int y = top + i * font.lineHeight;
            Component score = format.format(rows.get(i).getValue());
            g.fill(left - 2, y, right, y + font.lineHeight, 0x4C000000);
            g.text(font, rows.get(i).getKey(), left, y, -1, false);
            g.text(font, score, right - font.width(score), y, -1, false);
        }
    }

    /** The icon of an effect: "mob_effect/<name>". */
    public static Identifier getMobEffectSprite(Holder<MobEffect> effect) {
        String name = effect instanceof Holder.Reference<MobEffect> ref ? ref.key().location() : "unknown";
        return Identifier.withDefaultNamespace("mob_effect/" + name.substring(name.indexOf(':') + 1));
    }
    private final net.minecraft.client.gui.components.BossHealthOverlay bossOverlay;
    public net.minecraft.client.gui.components.BossHealthOverlay getBossOverlay() { return bossOverlay; }
    /**
     * Always false here; in the game this is true while the hide-GUI option is on.
     */
    public boolean isHidden() { return false; }

    public void setOverlayMessage(Component message, boolean animate) {
        // The message stays until replaced here and the animate flag is ignored; the game fades it
        // out after 60 ticks.
        overlayMessage = message;
        minecraft.console.println("[action bar] " + message.getString());
    }

    /** Draws the HUD: its layers, then the action bar text. */
    public void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        bossOverlay.extractRenderState(g);
        HudElementRegistry.render(g, delta);
        if (minecraft.level != null) {
            Objective sidebar = minecraft.level.getScoreboard().getDisplayObjective("sidebar");
            if (sidebar != null) displayScoreboardSidebar(g, sidebar);
        }
        chat.render(g, minecraft.gui.screen() instanceof net.minecraft.client.gui.screens.ChatScreen);
        if (minecraft.options.keyPlayerList.isDown()) tabList.extractRenderState(g, g.guiWidth());
        if (overlayMessage != null) g.centeredText(minecraft.font, overlayMessage, g.guiWidth() / 2, g.guiHeight() - 68, -1);
    }
}
