// Stand-in for the game's AvatarRenderer: how players are drawn.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.player.Player;

/**
 * Adds no layers itself; the game's adds armor, held items, cape and more.
 */
public class AvatarRenderer<T extends Player> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel(new ModelPart(), slim));
    }

    @Override
    public AvatarRenderState createRenderState() { return new AvatarRenderState(); }
}
