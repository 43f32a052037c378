// Stand-in for the game's AttributeMap: the attributes an entity has. Every living entity of the
// modern game has each attribute the mod reads.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class AttributeMap {
    public boolean hasAttribute(Holder<Attribute> attribute) {
        return attribute != null;
    }
}
