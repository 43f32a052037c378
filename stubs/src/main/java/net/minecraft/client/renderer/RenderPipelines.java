// Stand-in for the game's RenderPipelines.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/**
 * Holds only two of the game's many pipelines.
 */
public final class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");
    public static final RenderPipeline CROSSHAIR = new RenderPipeline("crosshair");

    private RenderPipelines() {}
}
