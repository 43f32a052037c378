package zenlero.arena;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import zenlero.compat.SimulatedPlayer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;

/** One of the players around the Beat Stage, held in position and lit up when
 * it's its turn to flash. */
public final class BeatBot extends SimulatedPlayer {
    /** The lane this dancer sits in. */
    final int lane;
    /** Where this dancer should stand, updated by the lane as the dances change. */
    Vec3 want;
    /** Whether this dancer should be glowing right now. */
    boolean wantGlow;
    /** True when this dancer was spawned with a given name rather than the default. */
    final boolean named;

    BeatBot(ClientLevel level, int lane, int slot) {
        // The default dancer is named "Bot" and counts as unnamed.
        this(level, lane, slot, "Bot", false);
    }

    /** A dancer holding the given name. Its profile id is derived from the lane
     * and slot, so the same seat always gets the same id. */
    BeatBot(ClientLevel level, int lane, int slot, String name, boolean named) {
        // The id is a name-based UUID built from lane and slot only, so renaming a dancer keeps
        // its id, and two dancers in the same seat would share one.
        super(level, new GameProfile(
                UUID.nameUUIDFromBytes(("zenlero-beat-bot-" + lane + "-" + slot)
                        .getBytes(StandardCharsets.UTF_8)),
                name));
        this.lane = lane;
        this.named = named;
    }

    @Override
    public boolean isSpectator() {
        return false; // let the renderer draw it rather than treat it as nothing
    }

    @Override
    public boolean isCreative() {
        return false;
    }

    // A dancer mustn't be pushed around by the player.
    public boolean isPushable() {
        return false;
    }

    protected boolean isLocalClientAuthoritative() {
        return true; // this machine runs its motion, like an NPC elsewhere
    }

    public boolean isEffectiveAi() {
        return true;
    }

    @Override
    protected void updatePlayerPose() {
        setPose(pose); // re-assert the held pose every tick so movement won't reset it
    }

    Pose pose = Pose.STANDING;

    /** The highlight. Sets the glowing bit of the shared entity flags directly. */
    void glow(boolean on) {
        setSharedFlag(6, on);
    }

    @Override
    public void tick() {
        // Physics, gravity and velocity are switched off every tick, so super.tick() has nothing
        // to move it with and it stays on want.
        noPhysics = true;
        setNoGravity(true);
        setDeltaMovement(Vec3.ZERO);
        if (want != null) setPos(want); // hold position before the regular tick runs
        // Applied every tick, so the flag always follows wantGlow even if something else clears
        // it.
        glow(wantGlow);
        super.tick();
    }
}
