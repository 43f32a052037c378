// Stand-in for the game's PlayerModel.
package net.minecraft.client.model.player;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel extends EntityModel<AvatarRenderState> {
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
    }

    /**
     * Ignores both arguments and returns an empty mesh, unlike the game's player cubes.
     */
    public static MeshDefinition createMesh(CubeDeformation deformation, boolean slim) {
        return new MeshDefinition();
    }
}
