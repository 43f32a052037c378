package zenlero.arena;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import zenlero.Config;
import zenlero.Dev;
import zenlero.Log;
import zenlero.compat.Mc;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.util.MathHelper;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

/**
 * The sparring partner - a fake player that fights you in the arena.
 *
 * It's an AbstractClientPlayer wearing your skin, so the renderer, armour and
 * held item come free, named "Ghost". Its brain is GhostBrain - this class is the
 * body: moving it, showing it smoothed, and the seams where your hits and pushes
 * reach it.
 */
public final class Ghost extends AbstractClientPlayer {

    public static final String NAME = "Ghost";
    static final int ID = Integer.MAX_VALUE - 7;

    /** Logs each of the ghost's clicks, behind a dev flag. */
    private static final boolean LOG = Dev.flag("zenlero.ghostLog");

    public final GhostSettings settings;

    final GhostBrain brain;

    /** While set it is not rendered, not collidable and does not act. */
    boolean hidden;

    /** The sprint state as last sent - what a server would know. */
    boolean serverSprint;

    /** Edge detection for the sprint state, so we only send when it toggles. */
    private boolean sentSprint;

    /** Set when the sword was lowered; handed to the brain's clicks on the next tick. */
    private boolean releasedUse;

    /** The tick's real spot while we show a smoothed one - see toTruth(). */
    private Vec3 truth, shown;

    private float[] trueLook, shownLook;

    // --- stats ---
    int swings, hitsTried;

    Ghost(World world, GhostSettings settings) {
        // The UUID is built from a fixed string, so it is the same every run, unlike a Corpse's
        // random one.
        super(world, new GameProfile(UUID.nameUUIDFromBytes("zenlero-arena-ghost".getBytes(StandardCharsets.UTF_8)), NAME));
        this.settings = settings;
        // The brain shares this entity's own random source.
        this.brain = new GhostBrain(settings, field_70146_Z);
    }

    // --- wears your skin ---

    @Override public ResourceLocation func_110303_q() {
        EntityPlayerSP me = Arena.realPlayerOrNull();
        return me != null ? me.func_110303_q() : super.func_110303_q();
    }

    @Override public String func_175154_l() {
        EntityPlayerSP me = Arena.realPlayerOrNull();
        return me != null ? me.func_175154_l() : super.func_175154_l();
    }

    @Override public boolean func_175149_v() { return false; }

    // moves itself each tick, as the local player does
    public boolean func_70613_aW() { return true; }

    /**
     * hidden is checked first, so super is not consulted while hidden.
     */
    @Override public boolean func_70067_L() {
        return !hidden && super.func_70067_L();
    }

    @Override public boolean func_145770_h(double x, double y, double z) {
        return !hidden && super.func_145770_h(x, y, z);
    }

    @Override public boolean func_70112_a(double distSq) {
        return !hidden && super.func_70112_a(distSq);
    }

    // sounds are played locally - no server sends them
    public void func_85030_a(String name, float volume, float pitch) {
        if (!func_174814_R()) field_70170_p.func_72980_b(field_70165_t, field_70163_u, field_70161_v, name, volume, pitch, false);
    }

    public boolean func_70097_a(DamageSource source, float amount) {
        // Damage is handed to ArenaCombat.yourHit and reported as taken only while the arena is
        // active and func_76346_g() is Arena.player().
        if (Arena.active() && source != null && source.func_76346_g() != null && source.func_76346_g() == Arena.player()) {
            ArenaCombat.yourHit(this, amount);
            return true;
        }
        return false; // damage from anything else is ignored
    }

    /** Ignores pushes while your attack is being handled. */
    @Override public void func_70024_g(double x, double y, double z) {
        if (ArenaCombat.inYourAttack()) return;
        super.func_70024_g(x, y, z);
    }

    /** Raises or lowers the sword block. */
    void useSword(boolean on) {
        ItemStack held = func_71045_bC();
        boolean sword = held != null && held.func_77973_b() instanceof ItemSword;
        // Raises only with a sword in hand and the sword not already in use.
        if (on && sword && !func_71039_bw()) {
            func_71008_a(held, 72000);
        } else if ((!on || !sword) && func_71039_bw()) {
            func_71034_by();
            releasedUse = true;
        }
    }

    /** One tick: a path drill steers it; otherwise the brain sees, aims, clicks and moves. */
    @Override public void func_70071_h_() {
        EntityPlayerSP me = Arena.player();
        // This must run first: the equipment sync, the drill and the brain all work from the true
        // spot, not the smoothed one.
        Vec3 people = toTruth(); // back to the true spot before the tick
        ArenaCombat.syncEquipment(this);
        // Read and cleared together, so one release reaches exactly one tick's clicks.
        boolean released = releasedUse; releasedUse = false;

        Drill drill = Arena.drill();
        if (drill != null && me != null && drill.ghost() == Drill.Ghost.PATH) {
            // Path ghost: no brain, no block collisions - the drill moves it.
            field_70145_X = true;
            drill.moveGhost(me, this);
            super.func_70071_h_();
            drill.placeGhost(this);
            // With the smoothing state cleared, the first normal tick after a path drill snaps
            // instead of easing from a stale spot.
            shown = null; truth = null; shownLook = null; trueLook = null;
            sendSprint();
            return;
        }
        // Cleared on every normal tick, since a path tick leaves it set.
        field_70145_X = false;

        if (me != null && me.func_70089_S() && !Arena.frozen() && !hidden) {
            brain.see(this, me.func_174813_aQ());
            brain.aim(this);
            // the drill decides whether we fight at all
            boolean fights = drill == null || drill.ghost() == Drill.Ghost.FIGHT;
            // The brain may ask for several clicks in one tick, and each is a full click(). A
            // ghost that does not fight still moves.
            if (fights) for (int n = brain.clicks(this, released); n > 0; n--) click(me);
            brain.move(this, fights);
            if (drill != null) drill.ghostMoved(this);
        } else {
            GhostBrain.stand(this); // you're dead, the arena is frozen or it's hidden: stand still
            // Memory is wiped on every such tick, not only the first.
            brain.forget();
        }

        super.func_70071_h_();
        sendSprint();
        toShown(people);
    }

    /** Records the sprint state whenever it changes. */
    private void sendSprint() {
        // serverSprint follows func_70051_ag() only on a change; forget() resets both flags to
        // false.
        if (func_70051_ag() != sentSprint) {
            sentSprint = func_70051_ag();
            serverSprint = sentSprint;
        }
    }

    private void click(EntityPlayerSP me) {
        func_71038_i();
        swings++;
        // The swing is counted and shown even on a miss; hitsTried counts only swings that are on
        // target.
        if (!brain.onTarget(this)) { brain.whiffed(this); return; }

        hitsTried++;
        // Read before ArenaCombat.ghostHit and the sprint cut below, so the log shows the sprint
        // the hit was made with.
        boolean boosted = func_70051_ag();
        // An enchantment level of 1 plus a sprint gives 2; any value above 0 triggers the
        // slowdown.
        int kb = EnchantmentHelper.func_77501_a(this) + (boosted ? 1 : 0);

        ArenaCombat.ghostHit(this, me);

        if (kb > 0) { // as in a vanilla attack: knockback slows the attacker and ends its sprint
            // Scaled by 0.6, so a speed of 0.5 becomes 0.3.
            field_70159_w *= 0.6D;
            field_70179_y *= 0.6D;
            func_70031_b(false);
        }

        if (LOG) Log.info("[ghost] click on you: seen %.2f, sprint %s (server %s), ground %s, fall %.2f",
            brain.seenReach(), boosted, serverSprint, field_70122_E, field_70143_R);
    }

    void landed(boolean wasAirborne) { brain.landed(wasAirborne); }
    void hurtBy() { brain.hurt(this); }
    void forget() { brain.forget(); shown = null; truth = null; shownLook = null; trueLook = null; sentSprint = false; serverSprint = false; hitsTried = 0; swings = 0; }

    /** Where the ghost truly is this tick - what the server knows. */
    AxisAlignedBB serverBox() {
        // Without smoothing the box is used as is; with smoothing it is shifted by the gap between
        // the true and shown spots.
        if (truth == null) return func_174813_aQ();
        return Mc.move(func_174813_aQ(), truth.field_72450_a - field_70165_t, truth.field_72448_b - field_70163_u, truth.field_72449_c - field_70161_v);
    }

    Vec3 serverPos() { return truth != null ? truth : new Vec3(field_70165_t, field_70163_u, field_70161_v); }

    // Smoothing: the ghost is shown a third of the way closer to its true spot each tick, while the fight uses the true spot.

    private Vec3 toTruth() {
        // The true spot is restored only if nothing moved the entity since toShown placed it. If
        // something did, that new spot stands as the truth. The look follows the same rule.
        if (truth != null && shown != null
                && Math.abs(field_70165_t - shown.field_72450_a) + Math.abs(field_70163_u - shown.field_72448_b)
                   + Math.abs(field_70161_v - shown.field_72449_c) < 1.0E-9D) {
            func_70107_b(truth.field_72450_a, truth.field_72448_b, truth.field_72449_c);
            if (trueLook != null && shownLook != null
                    && field_70177_z == shownLook[0] && field_70125_A == shownLook[1]) look(trueLook);
            else shownLook = null; // turned since it was shown - this look is authoritative
        } else {
            shownLook = null;
        }
        // This is the spot the tick starts from.
        return new Vec3(field_70165_t, field_70163_u, field_70161_v);
    }

    /** The looks the smoothing reads and writes. */
    private float[] look() { return new float[] { field_70177_z, field_70125_A, field_70759_as, field_70761_aq }; }

    private void look(float[] a) { field_70177_z = a[0]; field_70125_A = a[1]; field_70759_as = a[2]; field_70761_aq = a[3]; }

    private void toShown(Vec3 true_) {
        // With smoothing off or the ghost hidden, all state is cleared, so the entity stays at its
        // true spot and the next toTruth changes nothing.
        if (!Config.INSTANCE.ghostSmooth || hidden) { shown = null; truth = null; shownLook = null; trueLook = null; return; }
        Vec3 now = new Vec3(field_70165_t, field_70163_u, field_70161_v);
        boolean snap = shown == null || now.func_72436_e(shown) > 16.0D;
        // Each tick the shown spot closes a third of the gap. Shown x 0 with true x 3 gives 1,
        // then 1.67 if the truth stays put.
        Vec3 out = snap ? now : shown.func_72441_c((now.field_72450_a - shown.field_72450_a) / 3.0D,
                                                   (now.field_72448_b - shown.field_72448_b) / 3.0D,
                                                   (now.field_72449_c - shown.field_72449_c) / 3.0D);
        truth = now;
        shown = out;
        func_70107_b(out.field_72450_a, out.field_72448_b, out.field_72449_c);

        if (snap) shownLook = null; // a teleport is allowed to look like one
        float[] truePose = look();
        float[] prev = shownLook; trueLook = truePose;
        // The first tick after a snap or reset shows the true look unchanged.
        if (prev == null) { shownLook = truePose; return; }
        // Entries 0, 2 and 3 pass their difference through MathHelper.func_76142_g; entry 1 is
        // eased raw.
        float[] pose = { prev[0] + MathHelper.func_76142_g(truePose[0] - prev[0]) / 3.0F,
                         prev[1] + (truePose[1] - prev[1]) / 3.0F,
                         prev[2] + MathHelper.func_76142_g(truePose[2] - prev[2]) / 3.0F,
                         prev[3] + MathHelper.func_76142_g(truePose[3] - prev[3]) / 3.0F };
        shownLook = pose;
        look(pose);
        field_70126_B = prev[0]; field_70127_C = prev[1];
        field_70758_at = prev[2]; field_70760_ar = prev[3];
    }

    /** Puts it at a spot facing yaw, at rest, with no smoothing left over. */
    void place(double x, double y, double z, float yaw) {
        func_70012_b(x, y, z, yaw, 0.0F);
        field_70760_ar = yaw; field_70758_at = yaw;
        field_70761_aq = yaw; field_70759_as = yaw;
        field_70169_q = x; field_70142_S = x;
        field_70167_r = y; field_70137_T = y;
        field_70166_s = z; field_70136_U = z;
        field_70179_y = 0; field_70181_x = 0; field_70159_w = 0; field_70143_R = 0;
        // Clearing these makes the next toShown snap to this spot.
        shown = null; truth = null; shownLook = null; trueLook = null;
    }
}
