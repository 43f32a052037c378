package zenlero.arena;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.phys.Vec3;

/** Splash potions and experience bottles thrown in the arena, simulated on this client. */
public final class ArenaPotions {
    private ArenaPotions() {}

    /** A splash that landed. */
    public record Landing(LivingEntity thrower, Vec3 from, Vec3 at, Entity direct, ItemStack potion,
                          List<Splash> reached) {
    }

    /** One entity a splash reached, how strongly (0 to 1) and the harm it took. */
    public record Splash(LivingEntity who, float strength, float harm) {
    }

    public static ItemStack splash(Holder<Potion> potion) { return ItemStack.EMPTY; }

    public static ItemStack drink(Holder<Potion> potion) { return ItemStack.EMPTY; }

    public static int harmAt(double distance, int amplifier) { return 0; }

    public static void add(LivingEntity who, Holder<MobEffect> effect, int ticks, int amplifier) {}

    public static int ticksLeft(LivingEntity who, Holder<MobEffect> effect) { return 0; }

    public static void clear() {}

    public static List<LivingEntity> fighters() { return new ArrayList<>(); }

    public static void throwFrom(Player player, InteractionHand hand) {}
}
