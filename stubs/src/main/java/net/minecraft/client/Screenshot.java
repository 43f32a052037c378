// Stand-in for the game's Screenshot: the stand-in draws no pixels, so a shot saves the text the
// screen and the HUD show, one "x,y  text" a line, under the name asked for with ".txt" added.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Screenshot {
    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale, Consumer<Component> callback) {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        mc.gui.hud.render(g, DeltaTracker.ONE);
        if (mc.gui.screen() != null) {
            mc.gui.screen().extractRenderState(g, -1, -1, 1.0f);
            ScreenEvents.afterExtract(mc.gui.screen()).invoker().afterExtract(mc.gui.screen(), g, -1, -1, 1.0f);
        }
        StringBuilder out = new StringBuilder();
        for (GuiGraphicsExtractor.Drawn d : g.drawn) out.append(d.x()).append(',').append(d.y()).append("  ").append(d.text()).append('\n');
        File file = new File(new File(gameDirectory, "screenshots"), name + ".txt");
        try {
            Files.createDirectories(file.toPath().getParent());
            Files.writeString(file.toPath(), out);
            callback.accept(Component.literal("Saved screenshot as " + file.getName()));
        } catch (IOException e) {
            callback.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
