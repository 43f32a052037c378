package zenlero.ghost;

import com.mojang.authlib.GameProfile;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import zenlero.Dev;
import zenlero.Reach;
import zenlero.compat.Mc;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.UseEffects;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/**
 * The ghost itself: a real ServerPlayer driven by a bot brain, so the server computes its knockback,
 * sweeps and crits the way it does for any player.
 */
public final class GhostPlayer extends ServerPlayer {

    public final GhostSettings settings;
    /**
     * Knockback the latest hit carried, applied after the next {@code super.tick()}.
     */
    Vec3 knockback;

    private final GhostBrain brain;
    /**
     * Swings landed, swings missed, and times the ghost was beaten.
     */
    public int hits, misses, wins;

    /**
     * The player this ghost fights.
     */
    public final UUID targetId;

    private GhostPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, GhostSettings settings,
                        UUID targetId) {
        // Default client information, as no client exists to send any.
        super(server, level, profile, ClientInformation.createDefault());
        this.settings = settings;
        this.targetId = targetId;
        // The brain draws from this entity's random source.
        this.brain = new GhostBrain(settings, getRandom());
    }

    /**
     * Places a ghost the way a join does, through the PlayerList, over a connection with nobody at its
     * end, six blocks in front of the target and facing it.
     */
    public static GhostPlayer spawn(ServerPlayer target, String name, GhostSettings settings) {
        ServerLevel level = target.level();
        MinecraftServer server = level.getServer();
        GameProfile profile = new GameProfile(UUIDUtil.createOfflinePlayerUUID(name), name);
        // The ghost keeps settings.copy(), not the caller's object.
        GhostPlayer ghost = new GhostPlayer(server, level, profile, settings.copy(), target.getUUID());

        // the connection knows its ghost, so knockback has somewhere to land
        GhostConnection connection = new GhostConnection();
        // Set before placeNewPlayer, so motion packets sent during the join already find the
        // ghost.
        connection.ghost = ghost;

        // "false" for transferred
        server.getPlayerList()
                .placeNewPlayer(connection, ghost, new CommonListenerCookie(profile, settings.pingMs,
                        ClientInformation.createDefault(), false));

        // six blocks out along the target's horizontal look
        Vec3 facing = target.getLookAngle();
        Vec3 flat = new Vec3(facing.x, 0, facing.z);
        // A target looking almost straight up or down has no usable horizontal look, so +Z is
        // used. 1.0E-4 is a squared length, i.e. 0.01.
        Vec3 forward = flat.lengthSqr() > 1.0E-4 ? flat.normalize() : new Vec3(0, 0, 1);
        // E.g. a look along +X gives forward (1, 0, 0) and a spot six blocks toward +X.
        Vec3 spot = target.position().add(forward.scale(6.0));

        // facing back at the target
        float yaw = (float) Math.toDegrees(Math.atan2(-forward.z, -forward.x)) - 90.0F;
        // Minecraft yaw 0 faces +Z. For forward (1, 0, 0): atan2(-0, -1) is 180°, minus 90 gives
        // 90°, which faces -X, back at the target. Pitch is 0 and the height is the target's.
        ghost.teleportTo(level, spot.x, target.getY(), spot.z, Set.of(), yaw, 0.0F, true);
        ghost.setGameMode(GameType.SURVIVAL);
        ghost.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_SWORD));
        if (settings.shield) {
            // a shield in the offhand and an axe in slot 1 to switch to against a blocking target
            ghost.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
            // Slot 0 holds the sword; think switches between slots 0 and 1.
            ghost.getInventory().setItem(1, new ItemStack(Items.DIAMOND_AXE));
        }
        ghost.setHealth(ghost.getMaxHealth());
        return ghost;
    }

    @Override
    public void tick() {
        // keep the chunks around the ghost loaded as it moves
        if (level().getServer().getTickCount() % 10 == 0) {
            // Once every 10 ticks, not every tick.
            level().getChunkSource().move(this);
        }
        super.tick();
        // Applied after super.tick, so it replaces the motion outright rather than adding to it.
        if (knockback != null) {
            // cheaters and auto-reset ghosts jump-reset the knockback; others take it as sent
            setDeltaMovement(settings.cheat || settings.autoReset ? GhostBrain.jumpReset(this, knockback) : knockback);
            knockback = null;
        }

        getFoodData().setFoodLevel(20); // never hungry
        // The brain sets this tick's inputs before doTick moves the ghost, and before the item-use
        // slowdown below scales them.
        think();
        // using an item slows the movement input and may stop sprinting
        if (isUsingItem() && !isPassenger()) {
            UseEffects useEffects = getUseItem().getOrDefault(DataComponents.USE_EFFECTS, UseEffects.DEFAULT);
            // E.g. a multiplier of 0.2 cuts a full forward input of 1.0 to 0.2.
            xxa *= useEffects.speedMultiplier();
            zza *= useEffects.speedMultiplier();
            if (!useEffects.canSprint()) {
                setSprinting(false);
            }
        }
        doTick();
    }

    /**
     * Whether the ghost really dies instead of getting back up.
     */
    private static final boolean DIES = Dev.flag("zenlero.ghostDies");

    @Override
    public void die(DamageSource cause) {
        if (DIES) {
            super.die(cause);
            return;
        }
        // a beaten ghost gets back up at full health and the win is counted
        setHealth(getMaxHealth());
        // Health comes back first, so the ghost is never left dead.
        clearFire();
        wins++;
        // Only a player killer is told; the win is counted whatever the cause.
        if (cause.getEntity() instanceof net.minecraft.server.level.ServerPlayer killer) {
            killer.sendSystemMessage(Component.literal(
                    "§bZenleRo§r: you beat " + getPlainTextName() + " (" + settings + "). It's back at full health."));
        }
    }

    private void guard(net.minecraft.server.level.ServerPlayer target, boolean committedToSwing) {
        // hold the shield up while close to the target, unless swinging this tick
        boolean armed = getOffhandItem().is(net.minecraft.world.item.Items.SHIELD)
                && !getCooldowns().isOnCooldown(getOffhandItem());
        // Guards only within 5 blocks, while the shield is off cooldown.
        boolean guarding = armed && !committedToSwing && distanceTo(target) < 5.0F;
        // Starts or stops only on a change, so an ongoing use isn't restarted each tick.
        if (guarding && !isUsingItem()) {
            startUsingItem(InteractionHand.OFF_HAND);
        } else if (!guarding && isUsingItem()) {
            stopUsingItem();
        }
    }

    private static final boolean CIRCLE = Dev.flag("zenlero.ghostCircle");
    /**
     * Shared by all ghosts, opened on first use and kept open.
     */
    private static PrintWriter circleLog;
    /**
     * hurtTime at the previous think, to notice a newly taken hit.
     */
    private int lastHurtTime;

    private void think() {
        if (CIRCLE) {
            // sprint in a circle, jumping whenever on the ground, and log the position each tick
            setYRot(getYRot() + 4.0F);
            setYHeadRot(getYRot());
            yBodyRot = getYRot();
            setXRot(0);
            xxa = 0.0F;
            zza = 1.0F;
            setSprinting(true);
            setJumping(onGround());
            try {
                if (circleLog == null) {
                    circleLog = new PrintWriter(new FileWriter(
                            level().getServer().getServerDirectory().resolve("logs/zenlero-circle.csv").toFile()));
                }
                circleLog.printf(Locale.ROOT, "%d,%d,%.4f,%.4f,%.4f%n",
                        System.nanoTime(), level().getServer().getTickCount(), getX(), getY(), getZ());
                // Flushed per row, so the file stays complete up to the last tick even if the
                // server stops.
                circleLog.flush();
            } catch (Exception ignored) {}
            return;
        }

        net.minecraft.server.level.ServerPlayer target = level().getServer().getPlayerList().getPlayer(targetId);
        // With no valid target in this level, the ghost stands still and the brain drops what it
        // tracked.
        if (target == null || target.level() != level() || !target.isAlive() || target.isSpectator()) {
            GhostBrain.stand(this);
            brain.forget();
            return;
        }

        // A fleeing ghost skips everything below: no shield, no swings, no hit log.
        if (settings.flee) {
            brain.flee(this, target.getBoundingBox());
            return;
        }

        // a rise in hurtTime means the ghost just took a hit
        if (settings.cheat && hurtTime > lastHurtTime) {
            brain.cheatHit();
        }
        // Updated every tick, so one hit counts once, on the tick hurtTime rises.
        lastHurtTime = hurtTime;
        // hurtTime counts down after a hit, so >= 9 holds only in the first couple of ticks after
        // one.
        brain.sees(target.getAttackStrengthScale(0.5F), hurtTime >= 9);
        GhostBrain.Swing swing = brain.aim(this, target.getBoundingBox());

        if (settings.shield) {
            // The shield comes down in any tick the brain swings.
            guard(target, swing != null);
            // switch to the axe (slot 1) while the target blocks facing the ghost, else the sword
            boolean useAxe = target.isBlocking() && GhostBrain.facing(target, position());
            // The slot is set only when it differs.
            if (getInventory().getSelectedSlot() != (useAxe ? 1 : 0)) {
                getInventory().setSelectedSlot(useAxe ? 1 : 0);
            }
        }

        if (swing != null) {
            // every swing animates, hit or miss
            Mc.swingArm(this);
            Vec3 eye = getEyePosition();
            // The row is logged before attack, so true_reach is measured before any knockback
            // moves the target. It runs from the ghost's eye to the nearest point of the target's
            // box.
            if (swing.onTarget() && Reach.of(this).serverAllows(this, target)) {
                // Read before attack changes the sprint state. A row counts as a sprint hit only
                // with more than 0.9 charge.
                boolean sprintHit = isSprinting();
                GhostLog.hit(this, target, swing.seenReach(),
                        Math.sqrt(target.getBoundingBox().distanceToSqr(eye)),
                        brain.targetSpeed(), swing.charge(),
                        GhostBrain.isCrit(this, swing.charge()),
                        sprintHit && swing.charge() > 0.9F);
                attack(target); // server-side damage, knockback and sweep
                hits++;
                brain.landed(sprintHit);
            } else {
                resetAttackStrengthTicker(); // a missed swing still spends the charge
                misses++;
            }
        }

        // Movement comes last, after the swing decision.
        if (settings.cheat) {
            brain.cheatMove(this);
        } else {
            brain.move(this);
        }
    }
}
