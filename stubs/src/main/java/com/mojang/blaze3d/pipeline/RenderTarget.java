// Stand-in for blaze3d's RenderTarget: what a frame is drawn into.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {}
