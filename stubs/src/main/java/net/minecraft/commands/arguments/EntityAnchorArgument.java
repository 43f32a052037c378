// Stand-in for the game's EntityAnchorArgument: which point of an entity a look aims at.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor { EYES }
}
