package zenlero.arena;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import zenlero.Config;
import zenlero.Fight;
import zenlero.ZenleRoClient;
import zenlero.Reach;
import zenlero.Spear;
import zenlero.compat.Mc;
import zenlero.compat.SimulatedPlayer;
import zenlero.ghost.GhostBrain;
import zenlero.ghost.GhostSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.item.component.UseEffects;
import net.minecraft.world.phys.Vec3;

public class ArenaGhost extends SimulatedPlayer {
    public static final String NAME = "Ghost";

    public final GhostSettings settings;
    private final GhostBrain brain;

    Pose drillPose;
    Dodge dodge;

    ArenaGhost(ClientLevel level, GhostSettings settings) {
        this(level, settings, NAME, "zenlero-arena-ghost");
    }

    ArenaGhost(ClientLevel level, GhostSettings settings, String name, String seed) {
        // A name-based UUID from the seed, so the same seed always yields the same profile id.
        super(level, new GameProfile(UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)), name));
        this.settings = settings;
        this.brain = new GhostBrain(settings, getRandom());
    }

    ArenaGhost(ClientLevel level, GhostSettings settings, GameProfile profile) {
        super(level, profile);
        this.settings = settings;
        this.brain = new GhostBrain(settings, getRandom());
    }

    /**
     * When true, tick runs puppetTick instead of the AI, the drills and the easing.
     */
    boolean puppet() {
        return false;
    }

    void puppetTick() {
    }

    /**
     * Runs the plain player tick, skipping this class's tick.
     */
    final void playerTick() {
        super.tick();
    }

    // The ghost wears the local player's skin.
    @Override
    public PlayerSkin getSkin() {
        if (Arena.player() instanceof AbstractClientPlayer mirror) return mirror.getSkin();
        return super.getSkin();
    }

    // An invisible ghost is neither rendered nor pickable.
    @Override
    public boolean shouldRender(double x, double y, double z) {
        return !isInvisible() && super.shouldRender(x, y, z);
    }

    @Override
    public boolean isPickable() {
        // A dying ghost can no longer be targeted.
        return !isInvisible() && !isDeadOrDying() && super.isPickable();
    }

    @Override
    public boolean isSpectator() {
        return false;
    }

    @Override
    public boolean isCreative() {
        return false;
    }

    // The ghost is simulated and moved entirely on this client.
    public boolean isEffectiveAi() {
        return true;
    }

    protected boolean isLocalClientAuthoritative() {
        return true;
    }

    public void crit(Entity target) {
        Minecraft.getInstance().particleEngine.createTrackingEmitter(target, ParticleTypes.CRIT);
    }

    public void magicCrit(Entity target) {
        Minecraft.getInstance().particleEngine.createTrackingEmitter(target, ParticleTypes.ENCHANTED_HIT);
    }

    // Drills can hold the ghost in a fixed pose.
    @Override
    protected void updatePlayerPose() {
        if (drillPose != null) setPose(drillPose);
        else super.updatePlayerPose();
    }

    // The AI runs at the true position; the shown position eases toward it over three ticks.
    private Vec3 truth;
    private Vec3 shown;
    // The look is eased the same way as the position.
    private float[] trueLook;
    private float[] shownLook;

    private Vec3 toTruth() {
        // Treat the ghost as unmoved only while it still sits exactly on the eased position set
        // last tick (within 1e-6 blocks). Only then is the true position restored. Anything else,
        // like a teleport or a drill, leaves the current position as the truth.
        if (truth != null && shown != null && position().distanceToSqr(shown) < 1e-12) {
            setPos(truth);
            // Restore the true look only if nothing else rotated the ghost since it was shown.
            if (trueLook != null && shownLook != null
                    && getYRot() == shownLook[0] && getXRot() == shownLook[1]) {
                look(trueLook);
            } else {
                shownLook = null;
            }
        } else {
            shownLook = null;
        }
        return position();
    }

    private float[] look() {
        return new float[]{getYRot(), getXRot(), getYHeadRot(), yBodyRot};
    }

    private void look(float[] look) {
        setYRot(look[0]);
        setXRot(look[1]);
        setYHeadRot(look[2]);
        yBodyRot = look[3];
    }

    private void lookShown() {
        float[] true_ = look();
        float[] last = shownLook;
        trueLook = true_;
        if (last == null) {
            shownLook = true_;
            return;
        }
        // Yaw, head and body angles are wrapped so easing takes the short way round. Example: 170
        // to -170 wraps to +20, so the eased yaw is about 176.7. Pitch is not wrapped.
        float[] eased = new float[]{
                last[0] + Mth.wrapDegrees(true_[0] - last[0]) / 3,
                last[1] + (true_[1] - last[1]) / 3,
                last[2] + Mth.wrapDegrees(true_[2] - last[2]) / 3,
                last[3] + Mth.wrapDegrees(true_[3] - last[3]) / 3
        };
        shownLook = eased;
        look(eased);
        // Lerped renders would otherwise interpolate back toward last tick's truth.
        yRotO = last[0];
        xRotO = last[1];
        yHeadRotO = last[2];
        yBodyRotO = last[3];
    }

    private void toShown(Vec3 true_) {
        Vec3 last = position();
        // True position before this tick's movement subtracted from after it, giving one tick's
        // displacement.
        lastMove = last.subtract(true_);
        // A laggy ghost shows the position its simulated server has received instead.
        if (laggyStep(last, true_)) return;
        if (!Config.INSTANCE.ghostSmooth || isInvisible()) {
            // No easing: show the true position.
            shown = null;
            truth = null;
            shownLook = null;
            trueLook = null;
            return;
        }
        // Jumps of more than 4 blocks (squared distance 16) are shown at once instead of eased.
        boolean snap = shown == null || last.distanceToSqr(shown) > 16;
        // Eases a third of the gap per tick. Example: shown at x 0 and true at x 3 gives x 1, then
        // about 1.67 if the truth stays.
        Vec3 render = snap ? last : shown.add(last.subtract(shown).scale(1.0 / 3));
        truth = last;
        shown = render;
        setPos(render);
        if (snap) shownLook = null;
        lookShown();
    }

    // --- ghost lag ---
    // Every tick's position, look and swing is queued as if sent to a server, arriving after half
    // the ping plus jitter, later still during random stalls. Swings land at the position that
    // arrived with them; the shown position eases toward the last arrived one.
    private boolean laggyStep(Vec3 now, Vec3 before) {
        if (Config.INSTANCE.ghostLaggy && !isInvisible()) {
            // Moved by something else since the last tick: drop whatever is still in flight.
            if (server != null && truth != null && before.distanceToSqr(truth) > 1e-06) {
                uplink.clear();
                shown = now;
                server = now;
                serverLook = look();
                pendingSwing = null;
            }
            int tick = tickCount;
            // The stall countdown only runs while not stalled. A new gap is 20 to 80 ticks and a
            // stall lasts 3 to 14 ticks.
            if (tick >= stallUntil && --untilStall <= 0) {
                untilStall = LAG_TEST ? 25 : 20 + getRandom().nextInt(61);
                stallUntil = tick + (LAG_TEST ? 20 : 3 + getRandom().nextInt(12));
                if (LOG_SWINGS) org.slf4j.LoggerFactory.getLogger("zenlero").info(
                        "[ghostlag] {} stalls for {} ticks", getPlainTextName(), stallUntil - tick);
            }
            // Each tick adds Gaussian noise with a 12 ms standard deviation, so the delay drifts
            // rather than jumping.
            jitterMs = Math.max(0.0, Math.min(80.0, jitterMs + getRandom().nextGaussian() * 12.0));
            double transitMs = settings.pingMs / 2.0 + jitterMs;
            // Packets never overtake each other.
            int arrival = Math.max((int) Math.ceil(Math.max(tick, stallUntil) + transitMs / 50.0), lastArrival);
            lastArrival = arrival;
            uplink.addLast(new Sent(arrival, now, look(), pendingSwing));
            pendingSwing = null;
            // Every packet due by this tick is delivered in order. The last one sets the server
            // position, and each carried swing lands where its own packet placed the ghost.
            while (!uplink.isEmpty() && uplink.peekFirst().at() <= tick) {
                Sent sent = uplink.removeFirst();
                server = sent.pos();
                serverLook = sent.look();
                if (sent.swing() != null) land(sent.swing(), sent.pos());
            }
            // Before the first packet arrives, the server position starts at the current one so
            // the easing has a source.
            if (server == null) {
                server = now;
                serverLook = look();
            }
            truth = now;
            trueLook = look();
            boolean snap = shown == null || server.distanceToSqr(shown) > 16;
            Vec3 from = shown == null ? server : shown;
            shown = snap ? server : from.add(server.subtract(from).scale(1.0 / 3));
            setPos(shown);
            float[] lastLook = shownLook == null ? serverLook : shownLook;
            shownLook = snap ? serverLook : new float[]{
                    lastLook[0] + Mth.wrapDegrees(serverLook[0] - lastLook[0]) / 3,
                    lastLook[1] + (serverLook[1] - lastLook[1]) / 3,
                    lastLook[2] + Mth.wrapDegrees(serverLook[2] - lastLook[2]) / 3,
                    lastLook[3] + Mth.wrapDegrees(serverLook[3] - lastLook[3]) / 3
            };
            look(shownLook);
            // Setting the previous position and look to the easing start makes renders interpolate
            // from there to the new shown pose. On a snap there is no interpolation.
            Vec3 old = snap ? shown : from;
            xo = xOld = old.x;
            yo = yOld = old.y;
            zo = zOld = old.z;
            yRotO = lastLook[0];
            xRotO = lastLook[1];
            yHeadRotO = lastLook[2];
            yBodyRotO = lastLook[3];
            return true;
        }
        // With lag off or the ghost invisible, queued packets and any unsent swing are discarded,
        // so they never land later.
        if (!uplink.isEmpty() || server != null) {
            uplink.clear();
            server = null;
            serverLook = null;
            pendingSwing = null;
        }
        return false;
    }

    private record Sent(int at, Vec3 pos, float[] look, Swung swing) {
    }

    private record Swung(LivingEntity foe, GhostBrain.Swing s, int ticker,
                         boolean sprint, double fall, boolean ground, int madeAt) {
    }

    private final java.util.ArrayDeque<Sent> uplink = new java.util.ArrayDeque<>();
    private Vec3 server;
    private float[] serverLook;
    private Swung pendingSwing;
    private int stallUntil;
    private int untilStall = 20;
    private int lastArrival;
    // Random walk of the transit delay, kept between 0 and 80 ms.
    private double jitterMs;

    // Test mode: a fixed 20-tick stall every 25 ticks.
    private static final boolean LAG_TEST = zenlero.Dev.flag("zenlero.ghostLagTest");

    boolean laggy() {
        return Config.INSTANCE.ghostLaggy && !isInvisible();
    }

    // Queues the swing to land once it reaches the simulated server; the charge is spent now.
    private void send(LivingEntity target, GhostBrain.Swing s) {
        // Read before the reset below, which drops the charge to zero.
        boolean sprintHit = isSprinting() && getAttackStrengthScale(0.5F) > 0.9F;
        // The swing keeps the ticker, sprint, fall and ground state from before the reset, so
        // land() can resolve it as it was made.
        pendingSwing = new Swung(target, s, attackStrengthTicker, isSprinting(),
                fallDistance, onGround(), tickCount);
        resetAttackStrengthTicker();
        if (sprintHit) {
            // A sprint hit slows the attacker and stops the sprint, as vanilla does.
            setDeltaMovement(getDeltaMovement().multiply(0.6, 1, 0.6));
            setSprinting(false);
        }
    }

    // Resolves a queued swing at the position it arrived with, using the state it was made in,
    // then restores the current state.
    private void land(Swung s, Vec3 where) {
        // The foe may have died or left while the swing was in flight, and then the swing is
        // dropped.
        if (s.foe().isRemoved() || !s.foe().isAlive()) return;
        Vec3 live = position();
        Vec3 vel = getDeltaMovement();
        int ticker = attackStrengthTicker;
        boolean sprint = isSprinting();
        boolean ground = onGround();
        double fall = fallDistance;
        // Temporarily puts the ghost back into the sent state so reach, crit and sprint checks see
        // it. Everything is restored below whatever the outcome.
        setPos(where);
        attackStrengthTicker = s.ticker();
        setSprinting(s.sprint());
        fallDistance = s.fall();
        setOnGround(s.ground());
        double reach = settings.reach;
        double distance = Math.sqrt(s.foe().getBoundingBox()
                .distanceToSqr(getEyePosition()));
        if (LOG_SWINGS) org.slf4j.LoggerFactory.getLogger("zenlero").info(String.format(
                java.util.Locale.ROOT,
                "[ghostlag] %s swing made %d ticks ago lands: %.2f from you, %s", getPlainTextName(),
                tickCount - s.madeAt(), distance,
                distance <= reach ? "in reach" : "missed (out of reach)"));
        if (distance <= reach) {
            strike(s.foe(), s.s());
        } else {
            // Out of reach: the arm still swings, the hit misses.
            Mc.swingArm(this);
            brain.landed(false);
        }
        setPos(live);
        setDeltaMovement(vel);
        attackStrengthTicker = ticker;
        setSprinting(sprint);
        fallDistance = fall;
        setOnGround(ground);
    }

    @Override
    public void tick() {
        if (puppet()) {
            puppetTick();
            return;
        }
        LocalPlayer player = Arena.player();
        // Restore the true position before the AI runs, so decisions never use the eased one.
        Vec3 true_ = toTruth();
        ArenaCombat.syncEquipment(this);

        // Held knockback is applied once its delay runs out.
        if (knockIn > 0 && tickCount != knockFrom && --knockIn == 0) {
            // The flag is set only while the held knockbacks replay.
            knocking = true;
            lateKnocks.forEach(Runnable::run);
            lateKnocks.clear();
            knocking = false;
        }

        Drill drill = Arena.drill();
        boolean overdrive = drill != null
                && drill.ghost() == Drill.Ghost.NONE && this == Arena.ghost();
        if (drill != null && player != null
                && (drill.ghost() == Drill.Ghost.PATH || overdrive)) {
            // The drill moves and places the ghost itself.
            drill.moveGhost(player, this);
            super.tick();
            drill.placeGhost(this);
            lastMove = position().subtract(true_);
            // Easing state is cleared so the next tick does not restore a stale truth over the
            // drill's placement.
            shown = null;
            truth = null;
            shownLook = null;
            trueLook = null;
            return;
        }

        noPhysics = false;
        setNoGravity(false);

        LivingEntity foe = drill != null ? drill.foe(this, player) : player;
        // A new foe, or none, wipes what the brain learned about the last one.
        if (foe != lastFoe) {
            brain.forget();
            lastFoe = foe;
        }
        if (foe != null && foe.isAlive() && !Arena.frozen()) {
            if (drill != null && drill.ghostActs(this, foe, brain)) {
                // The drill drove the ghost.
            } else if (drill != null && drill.ghost() == Drill.Ghost.CHASE) {
                // Chase drills only aim and walk, without swinging.
                brain.aim(this, foe.getBoundingBox());
                brain.move(this);
            } else {
            // A rising hurtTime marks a fresh hit on the ghost.
            if (settings.cheat && hurtTime > lastHurtTime) brain.cheatHit();
            lastHurtTime = hurtTime;
            // Only without a drill or in the spear drill may the brain start a charge.
            brain.mayCharge(drill == null || drill instanceof SpearDrill);
            // The main ghost takes the uppercut setting from the arena or the drill.
            if (this == Arena.ghost()) {
                boolean uppercut = drill == null ? Arena.SETTINGS.uppercut : drill.uppercuts(this);
                if (uppercut != settings.uppercut) {
                    settings.uppercut = uppercut;
                    // Uppercut forces one interpolation tick. Turning it off restores the arena's
                    // value.
                    settings.interpTicks = uppercut ? 1 : Arena.SETTINGS.interpTicks;
                }
            }
            brain.sees(foe instanceof Player fp ? fp.getAttackStrengthScale(0.5F) : 1,
                    hurtTime >= 9);
            GhostBrain.Swing swing = brain.aim(this, foe.getBoundingBox());
            if (Arena.shields()) swing = gear(foe, swing);
            if (swing != null) {
                // With lag the swing waits in the queue. Otherwise it resolves now.
                if (laggy()) send(foe, swing);
                else strike(foe, swing);
            }
            if (settings.cheat) brain.cheatMove(this);
            else brain.move(this);
            charge(brain.charging());
            if (dodge != null && !settings.uppercut) dodge.moved(this);
            if (drill != null) drill.ghostMoved(this);
            }
        } else {
            GhostBrain.stand(this);
            if (Arena.frozen()) brain.forget();
        }

        // A late jump reset fires on the next landing once its delay runs out.
        if (lateJump > 0 && --lateJump == 0) jumpOnLanding = true;
        if (jumpOnLanding && onGround()) {
            jumpOnLanding = false;
            setDeltaMovement(GhostBrain.jumpReset(this, getDeltaMovement()));
        }

        // Apply the used item's slowdown to the inputs for this step only, then restore them.
        float keptX = xxa;
        float keptZ = zza;
        boolean slowed = usingItemSlows();
        // The scaled inputs feed this step's movement. They are restored afterwards so the scaling
        // never compounds.
        super.tick();
        if (slowed) {
            xxa = keptX;
            zza = keptZ;
        }

        if (LOG_SWINGS) org.slf4j.LoggerFactory.getLogger("zenlero").info(String.format(
                java.util.Locale.ROOT,
                "[ghostmove] tick %d y %.3f vy %.3f charge %.2f dist %.2f hurt %d using %s moved %.3f sprint %b ground %b",
                tickCount, getY(), getDeltaMovement().y, getAttackStrengthScale(0.5F),
                brain.seenReach(), hurtTime,
                isUsingItem() ? BuiltInRegistries.ITEM.getKey(getUseItem().getItem()).getPath() : "-",
                Math.hypot(getX() - true_.x, getZ() - true_.z), isSprinting(), onGround()));
        // Eases from the position before this tick toward where it ended.
        toShown(true_);
    }

    // Scales the movement inputs by the used item's speed multiplier and stops sprinting if the
    // item forbids it; returns whether the inputs were changed.
    private boolean usingItemSlows() {
        if (!isUsingItem() || isPassenger()) return false;
        UseEffects effects = getUseItem().getOrDefault(
                DataComponents.USE_EFFECTS, UseEffects.DEFAULT);
        xxa *= effects.speedMultiplier();
        zza *= effects.speedMultiplier();
        if (!effects.canSprint()) setSprinting(false);
        return true;
    }

    // The ghost's last step.
    net.minecraft.world.phys.Vec3 lastMove = net.minecraft.world.phys.Vec3.ZERO;

    void strike(LivingEntity foe, GhostBrain.Swing swing) {
        Drill drill = Arena.drill();
        if (Spear.isSpear(getMainHandItem())) {
            // A spear jabs along its line instead of attacking the foe directly.
            if (cannotAttackWithItem(getMainHandItem(), 0)) return;
            Mc.swingArm(this);
            if (drill != null) drill.ghostSwung(this, swing, isSprinting(), swing.onTarget(), false);
            ArenaSpear.jab(this, ArenaSpear.line(this));
            onAttack();
            brain.landed(false);
            return;
        }
        Mc.swingArm(this);
        double distance = Math.sqrt(foe.getBoundingBox().distanceToSqr(getEyePosition()));
        // The hit lands only if the swing is on target, the server would allow it and the foe
        // is within reach.
        double reach = Math.max(settings.reach, Reach.of(this).outer());
        boolean landed = swing.onTarget() && Reach.of(this).serverAllows(this, foe) && distance <= reach;
        if (drill != null) drill.ghostSwung(this, swing, isSprinting(), landed, getMainHandItem().is(ItemTags.AXES));
        if (landed) {
            boolean sprint = isSprinting();
            float charge = getAttackStrengthScale(0.5F);
            boolean crit = GhostBrain.isCrit(this, charge);
            boolean sprintHit = sprint && charge > 0.9F;
            // Hit feedback for the local player.
            if (foe == Arena.player()) {
                ZenleRoClient.FIGHT.onGhostSwing(this, crit ? "crit"
                        : sprintHit ? "sprint" : "");
            }
            if (LOG_SWINGS) org.slf4j.LoggerFactory.getLogger("zenlero").info(String.format(
                    java.util.Locale.ROOT,
                    "[ghostswing] %s%s charge %.2f sprint %b crit %b fall %.2f ground %b dist %.2f real %.2f "
                            + "yourVel %.3f",
                    settings.label(), settings.uppercut ? " uppercut" : "", charge, sprintHit, crit,
                    fallDistance, onGround(), swing.seenReach(), distance,
                    foe.getDeltaMovement().horizontalDistance()));
            boolean guarded = foe.isBlocking();
            attack(foe);
            // A hit into a raised shield; an axe disables it.
            if (guarded && drill != null && foe.getLastDamageSource() != null) {
                drill.onBlocked(this, foe, foe.getLastDamageSource(), getMainHandItem().is(ItemTags.AXES));
            }
            if (LOG_SWINGS) org.slf4j.LoggerFactory.getLogger("zenlero").info(String.format(
                    java.util.Locale.ROOT, "[ghostswing] after: yourVel %.3f",
                    foe.getDeltaMovement().horizontalDistance()));
            brain.landed(sprint);
        } else {
            // A missed swing still spends the charge.
            resetAttackStrengthTicker();
        }
    }

    double seenReach() {
        return brain.seenReach();
    }

    private static final boolean LOG_SWINGS = zenlero.Dev.flag("zenlero.ghostLog");
    private int lastHurtTime;

    // Starts or stops winding up a kinetic weapon held in the main hand.
    private void charge(boolean charging) {
        KineticWeapon kinetic = getMainHandItem().get(DataComponents.KINETIC_WEAPON);
        boolean winding = isUsingItem() && getUseItem().has(DataComponents.KINETIC_WEAPON);
        // Winding starts only when no other item is in use, and stops only if the used item is
        // kinetic.
        if (charging && kinetic != null && !isUsingItem()) {
            startUsingItem(InteractionHand.MAIN_HAND);
            raiseShieldFlags(InteractionHand.MAIN_HAND);
            kinetic.sound().ifPresent(sound -> ArenaSpear.sound(this, sound));
        } else if (!charging && winding) {
            lowerShield();
        }
    }

    // Ticks until the attack charge reaches the brain's goal, rounded up.
    int ticksToSwing() {
        // Example: goal 1.0, charge 0.5 and a 12.5-tick delay give ceil(6.25) = 7.
        return (int) Math.ceil(Math.max(0.0, brain.chargeGoal() - getAttackStrengthScale(0.5F))
                * getCurrentItemAttackStrengthDelay());
    }

    // Knockback reaches the ghost half its ping late, as it would reach a remote player.
    int knockIn;
    // The tick it came in: its countdown starts at the next update.
    private int knockFrom;
    boolean knocking;
    final java.util.List<Runnable> lateKnocks = new java.util.ArrayList<>();
    // The foe the brain last tracked.
    private LivingEntity lastFoe;
    // Ticks until a late jump reset, and whether it jumps on the next landing.
    private int lateJump;
    private boolean jumpOnLanding;

    // Applies knockback, possibly held back by the drill, and then the ghost's jump reset.
    @Override
    public void knockback(double strength, double x, double z, DamageSource damageSource,
                          float angerOffset, boolean attackerInvolved) {
        Drill drill = Arena.drill();
        // A drill that places the ghost itself takes no knockback.
        if (drill != null && drill.ghost() == Drill.Ghost.PATH && this == Arena.ghost()) return;
        if (!knocking) {
            int late = (int) Math.round(settings.pingMs / 2.0 / 50.0);
            if (knockIn > 0 || late > 0) {
                if (knockIn == 0) {
                    knockIn = late;
                    knockFrom = tickCount;
                }
                lateKnocks.add(() -> knockback(strength, x, z, damageSource, angerOffset, attackerInvolved));
                return;
            }
        }
        boolean resets = settings.cheat || settings.autoReset || brain.jumpResets(this);
        // A step early jumps before the knockback lands, which then takes it in full.
        int offset = resets && !settings.cheat && !settings.autoReset ? brain.resetOffset() : 0;
        if (resets && offset < 0) setDeltaMovement(GhostBrain.jumpReset(this, getDeltaMovement()));
        super.knockback(strength, x, z, damageSource, angerOffset, attackerInvolved);
        if (resets && offset == 0) setDeltaMovement(GhostBrain.jumpReset(this, getDeltaMovement()));
        else if (resets && offset > 0) lateJump = offset;
    }

    // A fresh start: what the brain learned, the easing, and anything still in flight are dropped.
    void forget() {
        brain.forget();
        lastFoe = null;
        shown = null;
        truth = null;
        shownLook = null;
        trueLook = null;
        knockIn = 0;
        lateKnocks.clear();
        lateJump = 0;
        jumpOnLanding = false;
        uplink.clear();
        server = null;
        serverLook = null;
        pendingSwing = null;
    }

    // Holds the shield up near the foe unless swinging, and takes the axe to a foe blocking it.
    private GhostBrain.Swing gear(LivingEntity foe, GhostBrain.Swing swing) {
        ItemStack shield = getOffhandItem();
        boolean armed = shield.is(net.minecraft.world.item.Items.SHIELD) && !getCooldowns().isOnCooldown(shield);
        boolean guarding = armed && swing == null && distanceTo(foe) < 5.0F;
        if (guarding && !isUsingItem()) raiseShield();
        else if (!guarding && isUsingItem() && getUsedItemHand() == InteractionHand.OFF_HAND) lowerShield();
        int slot = foe.isBlocking() && GhostBrain.facing(foe, position()) ? 1 : 0;
        if (getInventory().getSelectedSlot() != slot) getInventory().setSelectedSlot(slot);
        return swing;
    }

    void raiseShield() {
        startUsingItem(InteractionHand.OFF_HAND);
        raiseShieldFlags(InteractionHand.OFF_HAND);
    }

    // On the client only the server sets the using flags, so the ghost sets its own.
    void raiseShieldFlags(InteractionHand hand) {
        setLivingEntityFlag(1, true);
        setLivingEntityFlag(2, hand == InteractionHand.OFF_HAND);
    }

    void lowerShield() {
        stopUsingItem();
        setLivingEntityFlag(1, false);
        setLivingEntityFlag(2, false);
    }
}
