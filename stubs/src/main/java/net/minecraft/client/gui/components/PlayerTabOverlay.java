// Stand-in for the game's PlayerTabOverlay: the player list shown while the list key is held,
// each name with its ping as bars.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public class PlayerTabOverlay {
    private final Minecraft minecraft;

    public PlayerTabOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** One column of names at the top centre, each row as wide as the widest name plus the ping. */
    public void extractRenderState(GuiGraphicsExtractor g, int screenWidth) {
        if (minecraft.getConnection() == null) return;
        var players = minecraft.getConnection().getOnlinePlayers();
        int nameWidth = 0;
        for (PlayerInfo info : players) nameWidth = Math.max(nameWidth, minecraft.font.width(info.getProfile().name()));
        int width = nameWidth + 13, x = screenWidth / 2 - width / 2, y = 10;
        for (PlayerInfo info : players) {
            g.fill(x, y, x + width, y + 8, 0x20FFFFFF);
            g.text(minecraft.font, info.getProfile().name(), x, y, -1, true);
            extractPingIcon(g, width, x, y, info);
            y += 9;
        }
    }

    /** Five bars for a quick answer down to one for a slow one. */
    protected void extractPingIcon(GuiGraphicsExtractor g, int width, int x, int y, PlayerInfo info) {
        int latency = info.getLatency();
        String sprite = latency < 0 ? "icon/ping_unknown" : latency < 150 ? "icon/ping_5" : latency < 300 ? "icon/ping_4"
                : latency < 600 ? "icon/ping_3" : latency < 1000 ? "icon/ping_2" : "icon/ping_1";
        g.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace(sprite), x + width - 11, y, 10, 8);
    }
}
