package zenlero.arena;

import java.util.Map;
import java.util.WeakHashMap;

import zenlero.Fight;
import zenlero.ZenleRoClient;

import net.minecraft.client.Minecraft;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The arena's combat rules: your hits on its fighters, held knockback, and the fighters' gear. */
public final class ArenaCombat {
    private ArenaCombat() {}

    /** Set while the arena applies a knockback itself, so the hook lets that one through. */
    private static boolean applying;

    /** During your attack: its arena target, the target's health before, and the last swing seen. */
    private static boolean inAttack;
    private static LivingEntity target;
    private static float before;
    private static Fight.Swing seen;
    /** The drill has the target shrug your attack off: no damage, no knockback. */
    private static boolean shrugged;

    /** The main-hand item each fighter held last tick. */
    private static final Map<LivingEntity, ItemStack> HELD = new WeakHashMap<>();

    /**
     * True when the arena takes the knockback over: it is then applied on top of the motion a
     * server would know (ServerVelocity), or not at all when the drill shrugs the hit off.
     */
    public static boolean holdKnockback(LivingEntity entity, double strength, double x, double z,
                                        DamageSource cause, float yaw, boolean strong) {
        if (applying || !Arena.isArenaEntity(entity)) return false;
        if (inAttack && shrugged && entity == target) {
            return true;
        }
        if (!ServerVelocity.beforeKnockback(entity)) return false;
        applying = true;
        try {
            entity.knockback(strength, x, z, cause, yaw, strong);
        } finally {
            applying = false;
        }
        ServerVelocity.afterKnockback(entity);
        return true;
    }

    /** Damage to an arena fighter, after its armour and Protection; a friend's hit came through them on their side. */
    public static float afterArmor(LivingEntity victim, float amount, DamageSource cause) {
        if (!Arena.isArenaEntity(victim) || cause.getEntity() instanceof SparFoe) return amount;
        // Each Protection level worn takes 4% off, at most 80%.
        return Kit.afterArmor(victim, amount, cause) * (1 - Math.min(20, Kit.protection(victim)) / 25f);
    }

    /** Your attack starts: remembers what it is aimed at. */
    public static void beforeYourAttack(Player player) {
        inAttack = true;
        seen = ZenleRoClient.FIGHT.lastSwing;
        target = Minecraft.getInstance().crosshairPickEntity instanceof LivingEntity living
                && Arena.isArenaEntity(living) && living != player ? living : null;
        before = target == null ? 0 : target.getHealth();
        shrugged = target != null && Arena.drill() != null && Arena.drill().shrugsOff(target);
    }

    /** Your attack is over: what it did to the target goes to the round and the drill. */
    public static void afterYourAttack() {
        LivingEntity hit = target;
        target = null;
        if (!inAttack) return;
        inAttack = false;
        if (hit == null || !Arena.active()) return;
        Fight.Swing swing = ZenleRoClient.FIGHT.lastSwing != seen ? ZenleRoClient.FIGHT.lastSwing : null;
        if (shrugged) {
            // A shrugged-off hit leaves no mark: no damage and no invulnerability.
            hit.setHealth(before);
            hit.hurtTime = 0;
        }
        float dealt = Math.max(0, before - hit.getHealth());
        boolean landed = dealt > 0 || hit.hurtTime == hit.hurtDuration;
        Arena.yourHit(hit, dealt, landed, swing);
    }

    /** A changed weapon starts its swing charge over, as switching items does. */
    static void syncEquipment(LivingEntity e) {
        ItemStack now = e.getMainHandItem();
        ItemStack last = HELD.put(e, now);
        if (last != null && last.getItem() != now.getItem() && e instanceof Player p) p.resetAttackStrengthTicker();
    }

    /** Drops what is known of a fighter before it leaves the level. */
    static void forget(LivingEntity e) {
        HELD.remove(e);
        ServerVelocity.forget(e);
    }

    static void clear() {
        HELD.clear();
        ServerVelocity.clear();
    }
}
