// Stand-in for the game's EntityRendererProvider: what a renderer is made with.
package net.minecraft.client.renderer.entity;

public interface EntityRendererProvider {
    class Context {}
}
