// Stand-in for the game's EntityType: a kind of entity by id, which can make one of its kind.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private static final List<EntityType<?>> TYPES = new ArrayList<>();

    // Players join a level; they are never made from their type.
    public static final EntityType<Player> PLAYER = new EntityType<>("minecraft:player", Player.class, null);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("minecraft:item", ItemEntity.class, ItemEntity::new);
    public static final EntityType<PrimedTnt> TNT = new EntityType<>("minecraft:tnt", PrimedTnt.class, PrimedTnt::new);
    public static final EntityType<Horse> HORSE = new EntityType<>("minecraft:horse", Horse.class, Horse::new);
    public static final EntityType<Llama> LLAMA = new EntityType<>("minecraft:llama", Llama.class, Llama::new);
    // Orbs are dropped with their experience; none is made from its type here.
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = new EntityType<>("minecraft:experience_orb", ExperienceOrb.class, null);

    private final String id;
    private final Class<T> type;
    private final Function<Level, T> factory;

    public EntityType(String id, Class<T> type, Function<Level, T> factory) {
        this.id = id;
        this.type = type;
        this.factory = factory;
        synchronized (TYPES) { TYPES.add(this); }
    }

    /** A new entity of this kind in the level, or null for a kind that can't be made so. */
    public T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.apply(level);
    }

    /** The type of an entity: the one made for its class or the nearest class it extends. */
    static EntityType<?> of(Class<?> entityClass) {
        synchronized (TYPES) {
            for (Class<?> c = entityClass; c != null; c = c.getSuperclass()) {
                for (EntityType<?> t : TYPES) if (t.type == c) return t;
            }
        }
        return null;
    }

    @Override public String toString() { return id; }
}
