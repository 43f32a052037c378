// Stand-in for the game's entity render state.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    /** The id of the entity this state was taken from. */
    public int id;
    public float ageInTicks;
    /** The name shown over the entity, or null for none. */
    public net.minecraft.network.chat.Component nameTag;
}
