// Stand-in for the game's built-in registries: blocks, items, entity types and particle types,
// each the constants of the stand-in class that names them.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new MappedRegistry<>(Blocks.class, Block.class, Block::toString);
    public static final Registry<Item> ITEM = new MappedRegistry<>(Items.class, Item.class, Item::id);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(EntityType.class, EntityType.class, EntityType::toString);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = new MappedRegistry<>(ParticleTypes.class, ParticleType.class, ParticleType::toString);

    private BuiltInRegistries() {}
}
