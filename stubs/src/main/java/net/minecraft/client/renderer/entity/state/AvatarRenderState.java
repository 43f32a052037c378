// Stand-in for the game's avatar (player) render state.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {}
