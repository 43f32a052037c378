// Stand-in for blaze3d's RenderPipeline: how something is drawn. Nothing is drawn here.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {}
