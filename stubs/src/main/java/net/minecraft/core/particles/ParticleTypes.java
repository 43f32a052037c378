// Stand-in for the game's particle kinds the mod names.
package net.minecraft.core.particles;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class ParticleTypes {
    public static final SimpleParticleType CRIT = new SimpleParticleType("minecraft:crit");
    public static final SimpleParticleType ENCHANTED_HIT = new SimpleParticleType("minecraft:enchanted_hit");
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType("minecraft:explosion");
    public static final SimpleParticleType EXPLOSION_EMITTER = new SimpleParticleType("minecraft:explosion_emitter");
    public static final SimpleParticleType TOTEM_OF_UNDYING = new SimpleParticleType("minecraft:totem_of_undying");
    /**
     * Only these six of the game's particle types exist here. The codec below rejects an id naming
     * any other type.
     */
    public static final ParticleType<ItemParticleOption> ITEM = new ParticleType<>("minecraft:item");

    /** A particle as {"type": id}, with an item particle's item under "item". */
    public static final Codec<ParticleOptions> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ParticleOptions options) {
            // Only simple and item particles can be encoded. Any other options give an error,
            // unlike the game, whose codec dispatches on the registered type's own codec.
            ParticleType<?> type = options instanceof SimpleParticleType simple ? simple
                    : options instanceof ItemParticleOption item ? item.type() : null;
            if (type == null) return DataResult.error(() -> "Unknown particle: " + options);
            Map<T, T> map = new LinkedHashMap<>();
            map.put(ops.createString("type"), ops.createString(BuiltInRegistries.PARTICLE_TYPE.getKey(type).toString()));
            if (options instanceof ItemParticleOption item) {
                DataResult<T> stack = ItemStack.CODEC.encodeStart(ops, new ItemStack(item.item()));
                if (stack.result().isEmpty()) return stack;
                map.put(ops.createString("item"), stack.result().get());
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<ParticleOptions> parse(DynamicOps<T> ops, T input) {
            return ops.get(input, "type").flatMap(ops::getStringValue).flatMap(id -> {
                ParticleType<?> type = BuiltInRegistries.PARTICLE_TYPE.getValue(Identifier.parse(id));
                if (type instanceof SimpleParticleType simple) return DataResult.success(simple);
                if (type == ITEM) return ops.get(input, "item").flatMap(item -> ItemStack.CODEC.parse(ops, item))
                        .map(stack -> new ItemParticleOption(ITEM, stack.getItem()));
                return DataResult.error(() -> "Unknown particle type: " + id);
            });
        }
    };

    private ParticleTypes() {}
}
