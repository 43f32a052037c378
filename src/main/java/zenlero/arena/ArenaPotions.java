package zenlero.arena;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zenlero.compat.Mc;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Splash potions and experience bottles thrown in the arena, simulated on this client. */
public final class ArenaPotions {
    private ArenaPotions() {}

    /** A splash that landed: who threw it from where, where it broke, whom it hit directly, and
     *  whom it reached. */
    public record Landing(LivingEntity thrower, Vec3 from, Vec3 at, Entity direct, ItemStack potion,
                          List<Splash> reached) {
    }

    /** One entity a splash reached, how strongly (1 at the middle, 0 four blocks out) and the harm
     *  it dealt. */
    public record Splash(LivingEntity who, float strength, float harm) {
    }

    /** A bottle in flight. */
    private static final class Thrown {
        final LivingEntity thrower;
        final Vec3 from;
        final ItemStack item;
        Vec3 pos;
        Vec3 motion;
        int age;

        Thrown(LivingEntity thrower, ItemStack item, Vec3 pos, Vec3 motion) {
            this.thrower = thrower;
            this.from = thrower.position();
            this.item = item;
            this.pos = pos;
            this.motion = motion;
        }
    }

    private static final List<Thrown> FLYING = new ArrayList<>();

    /** A splash reaches four blocks. */
    static final double REACH = 4.0;
    /** Thrown at half a block a tick, 20 degrees above the look; it falls 0.05 a tick. */
    static final float SPEED = 0.5f, LIFT = -20f;
    static final double GRAVITY = 0.05;

    public static ItemStack splash(Holder<Potion> potion) {
        ItemStack stack = new ItemStack(Items.SPLASH_POTION);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        return stack;
    }

    public static ItemStack drink(Holder<Potion> potion) {
        ItemStack stack = new ItemStack(Items.POTION);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        return stack;
    }

    /** Instant Damage at this distance from the splash: 6 doubled per amplifier in the middle,
     *  falling off to nothing four blocks out. */
    public static int harmAt(double distance, int amplifier) {
        double strength = Math.max(0, 1 - distance / REACH);
        return (int) (strength * (6 << amplifier) + 0.5);
    }

    public static void add(LivingEntity who, Holder<MobEffect> effect, int ticks, int amplifier) {
        who.addEffect(new MobEffectInstance(effect, ticks, amplifier));
    }

    public static int ticksLeft(LivingEntity who, Holder<MobEffect> effect) {
        MobEffectInstance on = who.getEffect(effect);
        return on == null ? 0 : on.getDuration();
    }

    /** Drops the bottles in flight and every fighter's effects. */
    public static void clear() {
        FLYING.clear();
        for (LivingEntity fighter : fighters()) fighter.removeAllEffects();
    }

    /** Every living arena entity. */
    public static List<LivingEntity> fighters() {
        List<LivingEntity> out = new ArrayList<>();
        ClientLevel level = Arena.level();
        if (level == null) return out;
        for (Entity e : level.entitiesForRendering()) {
            if (e instanceof LivingEntity living && living.isAlive()) out.add(living);
        }
        return out;
    }

    /** Throws the splash potion or experience bottle in the hand. */
    public static void throwFrom(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty()) return;
        Vec3 look = Player.calculateViewVector(player.getXRot() + LIFT, player.getYRot());
        Vec3 motion = look.scale(SPEED).add(player.getDeltaMovement().multiply(1, player.onGround() ? 0 : 1, 1));
        FLYING.add(new Thrown(player, stack.copyWithCount(1), player.getEyePosition().subtract(0, 0.1, 0), motion));
        if (stack.is(Items.EXPERIENCE_BOTTLE)) ArenaXp.threwBottle(player);
        Mc.swingArm(player);
        stack.shrink(1);
    }

    /** Moves the bottles, breaks those that hit something, finishes drinking, and deals poison. */
    static void tick() {
        for (Iterator<Thrown> it = FLYING.iterator(); it.hasNext(); ) {
            Thrown t = it.next();
            Vec3 next = t.pos.add(t.motion);
            Entity direct = null;
            Vec3 at = null;
            for (LivingEntity fighter : fighters()) {
                if (fighter == t.thrower && t.age < 5) continue;
                AABB box = fighter.getBoundingBox().inflate(0.3);
                Vec3 hit = box.contains(t.pos) ? t.pos : box.clip(t.pos, next).orElse(null);
                if (hit != null && (at == null || t.pos.distanceToSqr(hit) < t.pos.distanceToSqr(at))) {
                    at = hit;
                    direct = fighter;
                }
            }
            if (at == null) {
                double floor = t.thrower.level().floorAt(next.x, next.z, t.pos.y);
                if (next.y <= floor) at = new Vec3(next.x, floor, next.z);
                else if (!t.thrower.level().getBlockState(BlockPos.containing(next.x, next.y, next.z)).isAir()) at = t.pos;
            }
            t.pos = next;
            t.motion = t.motion.scale(0.99).subtract(0, GRAVITY, 0);
            if (at != null) {
                it.remove();
                land(t, at, direct);
            } else if (++t.age > 200) {
                it.remove();
            }
        }
        for (LivingEntity fighter : fighters()) {
            ItemStack using = fighter.getUseItem();
            if (fighter.isUsingItem() && using.is(Items.POTION) && fighter.getUseItemRemainingTicks() <= 1) {
                PotionContents contents = using.get(DataComponents.POTION_CONTENTS);
                if (contents != null) contents.potion().ifPresent(p -> affect(fighter, p.value(), 1f, null));
                using.shrink(1);
                fighter.stopUsingItem();
            }
            poison(fighter);
        }
    }

    /** Poison takes 1 health every 25 ticks, halved per level, and never the last one; it has no source. */
    private static void poison(LivingEntity who) {
        MobEffectInstance on = who.getEffect(MobEffects.POISON);
        int every = on == null ? 0 : 25 >> on.getAmplifier();
        if (on == null || every > 0 && on.getDuration() % every != 0 || who.getHealth() <= 1) return;
        hurt(who, null, 1);
    }

    /** Potion damage: the drill hears of it before health changes; a drill that changes the health itself took it over. */
    private static void hurt(LivingEntity who, LivingEntity by, float amount) {
        float before = who.getHealth();
        Drill drill = Arena.drill();
        if (drill != null) drill.onDamage(who, by, amount);
        who.hurt(new DamageSource(who.damageSources().magic().typeHolder(), by, by), who.getHealth() == before ? amount : 0);
    }

    private static void land(Thrown t, Vec3 at, Entity direct) {
        if (t.item.is(Items.EXPERIENCE_BOTTLE)) {
            ArenaXp.bottleBroke((ClientLevel) t.thrower.level(), at);
            return;
        }
        PotionContents contents = t.item.get(DataComponents.POTION_CONTENTS);
        List<Splash> reached = new ArrayList<>();
        for (LivingEntity who : fighters()) {
            double distance = Math.sqrt(who.distanceToSqr(at.x, at.y, at.z));
            if (distance >= REACH && who != direct) continue;
            float strength = who == direct ? 1f : (float) (1 - distance / REACH);
            float harm = contents == null ? 0 : contents.potion().map(p -> affect(who, p.value(), strength, t.thrower)).orElse(0f);
            reached.add(new Splash(who, strength, harm));
        }
        Drill drill = Arena.drill();
        if (drill != null) drill.onLanded(new Landing(t.thrower, t.from, at, direct, t.item, reached));
    }

    /** Puts a potion's effects on someone at this strength; returns the Instant Damage dealt. */
    private static float affect(LivingEntity who, Potion potion, float strength, LivingEntity thrower) {
        float harm = 0;
        for (MobEffectInstance effect : potion.getEffects()) {
            if (effect.getEffect() == MobEffects.INSTANT_DAMAGE) {
                harm = (int) (strength * (6 << effect.getAmplifier()) + 0.5);
                hurt(who, thrower, harm);
            } else if (effect.getEffect() == MobEffects.INSTANT_HEALTH) {
                who.heal((int) (strength * (4 << effect.getAmplifier()) + 0.5));
            } else {
                int ticks = (int) (strength * effect.getDuration() + 0.5);
                if (ticks > 20) add(who, effect.getEffect(), ticks, effect.getAmplifier());
            }
        }
        return harm;
    }
}
