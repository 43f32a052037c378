package zenlero.arena;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

/**
 * What stays where a player died, until it poofs.
 *
 * It is an AbstractClientPlayer copied from the dead one - same name, pose, held
 * item and armour - wearing your skin. It plays the death animation and never
 * ticks on its own: age() drives it.
 */
final class Corpse extends AbstractClientPlayer {

    /** Death-animation ticks before it poofs. */
    static final int POOF_AT = 20;

    Corpse(World world, EntityPlayer killed) {
        // Each corpse gets a fresh random UUID; only the name is taken from the dead player.
        super(world, new GameProfile(UUID.randomUUID(), killed.func_146103_bH().getName()));
        func_70012_b(killed.field_70165_t, killed.field_70163_u, killed.field_70161_v, killed.field_70177_z, killed.field_70125_A);
        // Paired fields get equal values, as age() keeps them, so it holds still from the first
        // frame.
        field_70759_as = field_70758_at = killed.field_70759_as;
        field_70761_aq = field_70760_ar = killed.field_70761_aq;
        field_70142_S = field_70169_q = field_70165_t;
        field_70137_T = field_70167_r = field_70163_u;
        field_70136_U = field_70166_s = field_70161_v;
        // its own copies - the dead one may be removed at once.
        field_71071_by.field_70462_a[0] = copy(killed.func_71045_bC());
        // All four armour slots are copied; an empty slot stays null.
        for (int i = 0; i < 4; i++) field_71071_by.field_70460_b[i] = copy(killed.field_71071_by.field_70460_b[i]);
        // start the death animation
        field_70725_aQ = 1;
    }

    private static ItemStack copy(ItemStack in) { return in == null ? null : in.func_77946_l(); }

    /**
     * Falls back to the inherited value whenever Arena.realPlayerOrNull() returns null.
     */
    @Override public ResourceLocation func_110303_q() {
        EntityPlayerSP me = Arena.realPlayerOrNull();
        return me != null ? me.func_110303_q() : super.func_110303_q();
    }

    @Override public String func_175154_l() {
        EntityPlayerSP me = Arena.realPlayerOrNull();
        return me != null ? me.func_175154_l() : super.func_175154_l();
    }

    @Override public boolean func_175149_v() { return false; }

    @Override public boolean func_70067_L() { return false; }

    /**
     * Every damage source is refused.
     */
    @Override public boolean func_70097_a(DamageSource src, float dmg) { return false; }

    public boolean func_94059_bO() { return false; }

    /** Advances the death animation; true once it is time to poof. */
    boolean age() {
        field_70142_S = field_70165_t;
        field_70137_T = field_70163_u; // hold it still between frames
        field_70136_U = field_70161_v;
        // The counter starts at 1 in the constructor, so this returns true on the 19th call.
        return ++field_70725_aQ >= POOF_AT;
    }

    /** Gone - a puff of smoke where it lay. */
    void poof() {
        // Makes 20 puffs, each within plus or minus field_70130_N of x and z and up to
        // field_70131_O above y, drifting at a Gaussian speed of spread 0.02.
        for (int i = 0; i < 20; i++) {
            double sx = field_70146_Z.nextGaussian() * 0.02D;
            double sy = field_70146_Z.nextGaussian() * 0.02D;
            double sz = field_70146_Z.nextGaussian() * 0.02D;
            field_70170_p.func_175688_a(EnumParticleTypes.EXPLOSION_NORMAL, field_70165_t + (field_70146_Z.nextFloat() * field_70130_N * 2.0F - field_70130_N), field_70163_u + field_70146_Z.nextFloat() * field_70131_O, field_70161_v + (field_70146_Z.nextFloat() * field_70130_N * 2.0F - field_70130_N), sx, sy, sz, new int[0]);
        }
    }

    /** Never ticks by itself - age() is all it does. */
    @Override public void func_70071_h_() {}
}
