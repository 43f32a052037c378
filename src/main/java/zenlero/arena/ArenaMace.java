package zenlero.arena;

import zenlero.replay.Recorder;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side mace smash: sound, particles, knockback of nearby fighters
 * and the wind burst.
 */
public final class ArenaMace {

    /** Fall distance needed for the wind burst. */
    public static final double SMASH_FALL = 1.5;

    /**
     * Fall distance past which a smash is heavy: heavier ground sound and
     * double knockback.
     */
    public static final double HEAVY_FALL = 5.0;

    /** Knockback radius and power around the smashed entity */
    static final double KB_RADIUS = 3.5;
    static final double KB_POWER = 0.7;

    /** Radius of the wind burst. */
    static final float BURST_RADIUS = 3.5f;

    /** Push strength per wind burst level I-III. */
    static final float[] BURST_PUSH = {1.2f, 1.75f, 2.2f};

    /** Level event for the smash particles */
    private static final int SMASH_EVENT = 2013;
    private static final int SMASH_PARTICLES = 750;

    private ArenaMace() {
    }

    /**
     * The mace smash when a hit connects: plays the impact sound (heavy if
     * the fall was big), spawns smash particles at the target's feet and
     * knocks nearby fighters.
     */
    static void smashed(LivingEntity ghost, LivingEntity target, float amount, double fall) {
        ClientLevel level = (ClientLevel) ghost.level();
        // Vertical speed is set to 0.01, so the downward motion ends on the hit.
        ghost.setDeltaMovement(ghost.getDeltaMovement().with(Direction.Axis.Y, 0.01));
        // The fall-damage anchor stays at the earlier impact point only if it is at or below the
        // ghost. Otherwise it moves to where the ghost is now.
        ghost.setIgnoreFallDamageFromCurrentImpulse(true,
                ghost.isIgnoringFallDamageFromCurrentImpulse()
                        && ghost.currentImpulseImpactPos != null
                        && ghost.currentImpulseImpactPos.y <= ghost.getY()
                        ? ghost.currentImpulseImpactPos : ghost.position());
        // The ground or air sound depends on the target standing on ground, not the ghost.
        SoundEvent sound = target.onGround()
                ? (fall > HEAVY_FALL ? SoundEvents.MACE_SMASH_GROUND_HEAVY
                        : SoundEvents.MACE_SMASH_GROUND)
                : SoundEvents.MACE_SMASH_AIR;
        level.playLocalSound(ghost.getX(), ghost.getY(), ghost.getZ(), sound, ghost.getSoundSource(),
                1f, 1f, false);
        Recorder.sound(sound.location().toString(), ghost.getSoundSource(),
                ghost.getX(), ghost.getY(), ghost.getZ(), 1f, 1f);
        BlockPos at = target.getOnPos();
        level.levelEvent(null, SMASH_EVENT, at, SMASH_PARTICLES);
        Recorder.levelEvent(SMASH_EVENT, at, SMASH_PARTICLES);

        // Knock back the other fighters near the target.
        for (LivingEntity fighter : ArenaPotions.fighters()) {
            if (fighter == ghost || fighter == target || fighter.isSpectator()) {
                continue;
            }
            // Creative players who are flying are never knocked.
            if (fighter instanceof Player p && p.isCreative() && p.getAbilities().flying) {
                continue;
            }
            Vec3 away = fighter.position().subtract(target.position());
            double dist = away.length();
            if (dist > KB_RADIUS) {
                continue;
            }
            // The push shrinks with distance. At 1.5 blocks it is (3.5-1.5)*0.7 = 1.4, or 2.8 on a
            // heavy smash, and it is halved at 0.5 knockback resistance. Resistance of 1 or more
            // gives 0 and skips the fighter.
            double push = (KB_RADIUS - dist) * KB_POWER * (fall > HEAVY_FALL ? 2 : 1)
                    * (1 - fighter.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
            if (push <= 0) {
                continue;
            }
            Vec3 dir = away.normalize();
            // The upward part is always KB_POWER, whatever the distance.
            fighter.push(dir.x * push, KB_POWER, dir.z * push);
        }

        // Wind burst on a real smash, not while the ghost is fall-flying.
        int windburst = Kit.windBurstLevel(ghost, ghost.getWeaponItem());
        // Levels above 3 use the level III push.
        if (windburst > 0 && fall >= SMASH_FALL && !ghost.isFallFlying()) {
            ArenaWind.burst(ghost, ghost.position(), BURST_RADIUS,
                    BURST_PUSH[Math.min(windburst, 3) - 1], true);
        }

        // No fall damage from the smash's own fall.
        ghost.resetFallDistance();

        // Let an active drill react to the smash.
        Drill active = Arena.drill();
        if (active != null) {
            active.onSmash(ghost, target, fall, amount);
        }
    }

    /**
     * The smash damage bonus for a fall distance.
     */
    public static float smashBonus(double fall) {
        // The bonus is 4 per block up to 3 blocks, 2 per block up to 8, then 1 per block. Fall 3
        // gives 12, fall 8 gives 22, and fall 10 gives 24. The steps meet with no jump.
        return (float) (fall <= 3
                ? 4 * fall
                : fall <= 8
                ? 12 + 2 * (fall - 3)
                : fall + 14);
    }
}
