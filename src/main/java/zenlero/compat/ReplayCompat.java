/*
 * Connects replay code to the game client. It turns equipment into NBT text and back, reads and
 * writes pose, animation and effect state on entities, and resolves recorded skin hashes to
 * textures. It also splits network packets into sound, particle, explosion and crit events for a
 * Sink, replays such events into a world, and draws world-space lines and boxes. gear, type and
 * skinHash produce values that wear, create and skin turn back into entities and textures. Two
 * pieces of static state are shared: the SKINS and MISSING caches used by skin, and the cx, cy, cz
 * origin that linesStart sets and that line and box subtract from every vertex.
 */
package zenlero.compat;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import zenlero.mixin.SkinProviderAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.network.NetworkPlayerInfo;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.ImageBufferDownload;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.entity.projectile.EntityFishHook;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.Packet;
import net.minecraft.network.play.server.S0BPacketAnimation;
import net.minecraft.network.play.server.S27PacketExplosion;
import net.minecraft.network.play.server.S29PacketSoundEffect;
import net.minecraft.network.play.server.S2APacketParticles;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

import org.lwjgl.opengl.GL11;

/**
 * Glue between the replay code and the game's entity, network and render API.
 */
public final class ReplayCompat {
    private ReplayCompat() {}

    // ---- items: NBT-string form ------------------------------------------------------------

    /** Serializes a stack to its NBT text; empty for null or on failure. */
    public static String item(ItemStack stack) {
        if (stack == null) return "";
        // Any runtime failure while writing the tag gives "", the same value as a null stack, so
        // callers see no difference between the two.
        try { return stack.func_77955_b(new NBTTagCompound()).toString(); } catch (RuntimeException e) { return ""; }
    }

    /** Parses a stack from NBT text; null for empty input or on failure. */
    public static ItemStack item(String snbt) {
        if (snbt == null || snbt.isEmpty()) return null;
        // Catches every Exception, so malformed text from the NBT parser also gives null, and
        // item("") round-trips back to null.
        try { return ItemStack.func_77949_a(JsonToNBT.func_180713_a(snbt)); } catch (Exception e) { return null; }
    }

    /** The five equipment slots (held item and four armor pieces) a keyframe captures and a viewer puppet wears. */
    public static String[] gear(EntityLivingBase entity) {
        // Index 0 is the held item and 1 to 4 the armor pieces; an empty slot becomes "", which
        // item(String) later reads back as null.
        String[] out = new String[5];
        for (int slot = 0; slot < 5; slot++) out[slot] = item(entity.func_71124_b(slot));
        return out;
    }

    /**
     * Player entities store gear in their inventory arrays; all other entities take it slot by
     * slot through func_70062_b. A null array changes nothing, and entries beyond index 4 are
     * ignored.
     */
    public static void wear(Entity entity, String[] gear) {
        if (gear == null) return;
        if (entity instanceof EntityPlayer) {
            InventoryPlayer inv = ((EntityPlayer) entity).field_71071_by;
            // Slot 0 goes into the main array at index inv.field_70461_c, and slots 1 to 4 go into
            // field_70460_b at indices 0 to 3.
            if (gear.length > 0) inv.field_70462_a[inv.field_70461_c] = item(gear[0]);
            // Math.min lets a shorter array through: a 3-element array fills only field_70460_b[0]
            // and [1] and leaves the rest as they were.
            for (int slot = 1; slot < Math.min(5, gear.length); slot++) inv.field_70460_b[slot - 1] = item(gear[slot]);
        } else {
            for (int slot = 0; slot < Math.min(5, gear.length); slot++) entity.func_70062_b(slot, item(gear[slot]));
        }
    }

    // ---- generic entities ------------------------------------------------------------------

    /** Registry name of the entity's type; "player" for players. */
    public static String type(Entity entity) {
        if (entity instanceof EntityPlayer) return "player";
        // For non-players this is whatever EntityList.func_75621_b returns; create passes the same
        // kind of id back to EntityList.func_75620_a.
        return EntityList.func_75621_b(entity);
    }

    /** Creates a silent, non-colliding entity of the given type; null when that fails. */
    public static Entity create(String id, World world) {
        // A failing constructor or unknown id yields null rather than an exception, so a replay
        // with an unsupported type just skips that actor.
        try {
            Entity entity = EntityList.func_75620_a(id, world);
            if (entity == null) return null;
            entity.field_70145_X = true;
            entity.func_174810_b(true);
            return entity;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The item an entity displays (dropped items); null when it has none. */
    public static ItemStack shownItem(Entity entity) {
        return entity instanceof EntityItem ? ((EntityItem) entity).func_92059_d() : null;
    }

    public static void showItem(Entity entity, ItemStack stack) {
        // A null stack leaves the entity's current item in place rather than clearing it.
        if (entity instanceof EntityItem && stack != null) ((EntityItem) entity).func_92058_a(stack);
    }

    /** The player owning a fishing bobber; null for anything else. */
    public static EntityPlayer bobberOwner(Entity entity) {
        return entity instanceof EntityFishHook ? ((EntityFishHook) entity).field_146042_b : null;
    }

    public static void setBobberOwner(Entity entity, EntityPlayer player) {
        if (entity instanceof EntityFishHook) ((EntityFishHook) entity).field_146042_b = player;
    }

    // ---- animation state --------------------------------------------------------------------

    /** Current swing progress of the arm. */
    public static float swing(EntityLivingBase entity) { return entity.field_70733_aJ; }

    /** Whether the entity is blocking; only players can. */
    public static boolean blocking(EntityLivingBase entity) {
        return entity instanceof EntityPlayer && ((EntityPlayer) entity).func_70632_aY();
    }

    /** Non-player living entities look by their head yaw; everything else by its yaw. */
    public static float lookYaw(Entity entity) {
        // pose writes its yaw into field_70759_as as well, so for non-player living entities
        // lookYaw returns the recorded yaw unchanged.
        return entity instanceof EntityLivingBase && !(entity instanceof EntityPlayer)
                ? ((EntityLivingBase) entity).field_70759_as : entity.field_70177_z;
    }

    /** The body-facing yaw of living entities; the plain yaw otherwise. */
    public static float bodyYaw(Entity entity) {
        return entity instanceof EntityLivingBase ? ((EntityLivingBase) entity).field_70761_aq : entity.field_70177_z;
    }

    public static int hurtTime(Entity entity) { return entity instanceof EntityLivingBase ? ((EntityLivingBase) entity).field_70737_aN : 0; }

    /** A living entity is dying when its health is zero or its death timer runs. */
    public static boolean dying(Entity entity) {
        // Checks health first, then the death timer that pose advances, so an entity posed with
        // death=false reads as not dying.
        return entity instanceof EntityLivingBase && (((EntityLivingBase) entity).func_110143_aJ() <= 0f || ((EntityLivingBase) entity).field_70725_aQ > 0);
    }

    /** Applies one keyframe pose, including swing, hurt, death and walking animation. */
    public static void pose(EntityLivingBase entity, double x, double y, double z,
            float yaw, float pitch, float bodyYaw, float swingProgress, int hurt,
            boolean silent, boolean sneaking, boolean sprinting, boolean onGround, boolean burning, boolean death) {
        // Old x and z are kept before the move so the walking animation at the end can measure
        // this keyframe's horizontal step.
        double px = entity.field_70165_t, pz = entity.field_70161_v;
        // The previous-tick fields are filled from the current values before anything moves, so
        // rendering interpolates from the last keyframe to this one. If they were copied after
        // func_70107_b, both ends would be the new spot and the motion would jump.
        entity.field_70142_S = entity.field_70169_q = entity.field_70165_t;
        entity.field_70137_T = entity.field_70167_r = entity.field_70163_u;
        entity.field_70136_U = entity.field_70166_s = entity.field_70161_v;
        entity.field_70126_B = entity.field_70177_z;
        entity.field_70127_C = entity.field_70125_A;
        entity.field_70760_ar = entity.field_70761_aq;
        entity.field_70758_at = entity.field_70759_as;

        entity.func_70107_b(x, y, z);
        entity.field_70179_y = entity.field_70181_x = entity.field_70159_w = 0.0;

        entity.field_70177_z = yaw;
        entity.field_70125_A = pitch;
        entity.field_70759_as = yaw;
        entity.field_70761_aq = bodyYaw;

        // Keeps the last swing value as the previous one before storing the new progress, so the
        // swing interpolates too.
        entity.field_70732_aI = entity.field_70733_aJ;
        entity.field_70733_aJ = swingProgress;
        // The flag is true exactly while progress is above zero, so a keyframe with progress 0
        // clears it.
        entity.field_82175_bq = swingProgress > 0;

        entity.field_70737_aN = hurt;
        entity.field_70738_aO = 10;
        entity.func_174810_b(silent);
        entity.func_70095_a(sneaking);
        entity.func_70031_b(sprinting);
        entity.field_70122_E = onGround;
        // func_70015_d(1) is reapplied on each burning keyframe, and the first keyframe without
        // burning calls func_70066_B instead.
        if (burning) entity.func_70015_d(1); else entity.func_70066_B();

        if (death) {                       // drop health to zero and advance the death timer
            if (entity.func_110143_aJ() > 0f) entity.func_70606_j(0f);
            // The timer grows by one per death keyframe and stops at 20: after 25 death keyframes
            // in a row it reads 20.
            entity.field_70725_aQ = Math.min(20, entity.field_70725_aQ + 1);
        } else {
            // A living keyframe after a dead one restores health to the func_110138_aP value and
            // clears the timer, so dying() turns false again.
            if (entity.func_110143_aJ() <= 0f) entity.func_70606_j(entity.func_110138_aP());
            entity.field_70725_aQ = 0;
        }

        double dx = x - px, dz = z - pz; // walking animation from horizontal movement
        // Horizontal distance times 4, capped at 1: a step of 0.1 blocks gives 0.4, and any step
        // of 0.25 blocks or more gives 1.
        float speed = (float) Math.min(1.0, Math.sqrt(dx * dx + dz * dz) * 4.0);
        entity.field_70722_aY = entity.field_70721_aZ;
        // Moves 40% of the way toward the target on each call; starting at 0 with target 1 the
        // values run 0.4, 0.64, 0.784. The previous value is saved first so it can be
        // interpolated.
        entity.field_70721_aZ += (speed - entity.field_70721_aZ) * 0.4f;
        entity.field_70754_ba += entity.field_70721_aZ;
    }

    /** Clears interpolation and limb animation so the entity renders exactly where it stands. */
    public static void snap(Entity entity) {
        // Copies the same previous-tick fields as pose, but sets both limb values to 0 instead of
        // easing them, so no walking motion carries over.
        entity.field_70142_S = entity.field_70169_q = entity.field_70165_t;
        entity.field_70137_T = entity.field_70167_r = entity.field_70163_u;
        entity.field_70136_U = entity.field_70166_s = entity.field_70161_v;
        entity.field_70126_B = entity.field_70177_z;
        entity.field_70127_C = entity.field_70125_A;
        if (entity instanceof EntityLivingBase) {
            EntityLivingBase living = (EntityLivingBase) entity;
            living.field_70760_ar = living.field_70761_aq;
            living.field_70758_at = living.field_70759_as;
            living.field_70732_aI = living.field_70733_aJ;
            living.field_70721_aZ = living.field_70722_aY = 0f;
        }
    }

    /** Simple actors: move, face, and keep the previous position for interpolation. */
    public static void place(Entity entity, double x, double y, double z, float yaw, float pitch, boolean silent, boolean burning) {
        // Uses the same order as pose (previous values first, then the move) without the
        // living-entity fields, so it suits entities that are not EntityLivingBase.
        entity.field_70142_S = entity.field_70169_q = entity.field_70165_t;
        entity.field_70137_T = entity.field_70167_r = entity.field_70163_u;
        entity.field_70136_U = entity.field_70166_s = entity.field_70161_v;
        entity.field_70126_B = entity.field_70177_z;
        entity.field_70127_C = entity.field_70125_A;
        entity.func_70107_b(x, y, z);
        entity.field_70179_y = entity.field_70181_x = entity.field_70159_w = 0.0;
        entity.field_70177_z = yaw;
        entity.field_70125_A = pitch;
        entity.func_174810_b(silent);
        if (burning) entity.func_70015_d(1); else entity.func_70066_B();
    }

    /** Starts or stops using the held item. */
    public static void block(EntityPlayer player, boolean on) {
        // Starts only when the player is not already using an item, so repeated calls with on=true
        // don't restart the use; on=false or an empty hand stops a use in progress.
        ItemStack held = player.func_71045_bC();
        if (on && held != null) {
            if (!player.func_71039_bw()) player.func_71008_a(held, 72000);
        } else if (player.func_71039_bw()) {
            player.func_71034_by();
        }
    }

    // ---- player skins: hash <-> texture resource --------------------------------------------

    /** The hash of a player's loaded skin texture; null when there is none. */
    public static String skinHash(Entity entity) {
        if (!(entity instanceof AbstractClientPlayer)) return null;
        Minecraft mc = Minecraft.func_71410_x();
        // With no network handler, or no entry for the entity's UUID, info stays null and the
        // method returns null.
        NetworkPlayerInfo info = mc.func_147114_u() == null ? null : mc.func_147114_u().func_175102_a(entity.func_110124_au());
        ResourceLocation location = info != null && info.func_178856_e() ? info.func_178837_g() : null;
        // Only a location in the minecraft namespace whose path starts with skins/ counts; the
        // rest of the path is the hash, so skins/ab12cd34 gives ab12cd34.
        if (location == null || !"minecraft".equals(location.func_110624_b()) || !location.func_110623_a().startsWith("skins/")) return null;
        return location.func_110623_a().substring("skins/".length());
    }

    /** The player's skin model type; "default" for non-players. */
    public static String model(Entity entity) {
        return entity instanceof AbstractClientPlayer ? ((AbstractClientPlayer) entity).func_175154_l() : "default";
    }

    /**
     * Skins loaded from the skin cache directory, once per hash; hashes that could not be
     * loaded are remembered so they are not read again.
     */
    private static final Map<String, ResourceLocation> SKINS = new HashMap<>();
    /**
     * Entries in SKINS and MISSING stay for the life of the class; nothing in this code removes
     * them.
     */
    private static final Set<String> MISSING = new HashSet<>();

    /**
     * Lookup order: the texture manager's own skins/<hash>, then SKINS, then MISSING, and only
     * then the skin cache directory on disk.
     */
    public static ResourceLocation skin(String hash) {
        if (hash == null || hash.isEmpty()) return null;
        if (!hash.matches("[0-9a-fA-F]{8,128}")) return null; // also keeps foreign hashes out of paths
        Minecraft mc = Minecraft.func_71410_x();
        ResourceLocation clients = new ResourceLocation("skins/" + hash);
        if (mc.func_110434_K().func_110581_b(clients) != null) return clients;
        ResourceLocation ready = SKINS.get(hash);
        if (ready != null) return ready;
        if (MISSING.contains(hash)) return null;
        try {
            File cache = ((SkinProviderAccess) mc.func_152342_ad()).zenlero$skinCacheDir();
            // Files sit in a subfolder named by the hash's first two characters: hash ab12cd34 is
            // read from <cache>/ab/ab12cd34.
            File file = new File(new File(cache, hash.length() > 2 ? hash.substring(0, 2) : "xx"), hash);
            if (!file.isFile()) { MISSING.add(hash); return null; }
            BufferedImage image = ImageIO.read(file);
            if (image == null) { MISSING.add(hash); return null; }
            image = new ImageBufferDownload().func_78432_a(image);   // legacy skin upgrade
            // Lowercased with Locale.ROOT, so the texture name does not depend on the default
            // locale.
            ResourceLocation texture = new ResourceLocation("zenlero", "replayskins/" + hash.toLowerCase(Locale.ROOT));
            mc.func_110434_K().func_110579_a(texture, new DynamicTexture(image));
            SKINS.put(hash, texture);
            return texture;
        } catch (Exception e) {
            // Any failure, including an I/O error or a failing cast to SkinProviderAccess, marks
            // the hash missing so later calls return null without reading the disk.
            MISSING.add(hash);
            return null;
        }
    }

    /**
     * Passes the audiovisual effects of one packet (sounds, particles, explosions and
     * critical hits) to the sink.
     */
    public static void parse(World world, Packet packet, Sink sink) {
        try {
            if (packet instanceof S29PacketSoundEffect) {
                S29PacketSoundEffect sound = (S29PacketSoundEffect) packet;
                sink.sound(sound.func_149212_c(), sound.func_149207_d(), sound.func_149211_e(), sound.func_149210_f(), sound.func_149208_g(), sound.func_149209_h());
            } else if (packet instanceof S2APacketParticles) {
                S2APacketParticles particles = (S2APacketParticles) packet;
                // A packet whose particle type is null produces no event.
                if (particles.func_179749_a() == null) return;
                int[] data = particles.func_179748_k();
                sink.particles(particles.func_179749_a().func_179348_c(), particles.func_179750_b(), particles.func_149220_d(), particles.func_149226_e(), particles.func_149225_f(), particles.func_149221_g(), particles.func_149224_h(), particles.func_149223_i(), particles.func_149227_j(), particles.func_149222_k(), data);
            } else if (packet instanceof S27PacketExplosion) {
                S27PacketExplosion explosion = (S27PacketExplosion) packet;
                sink.explosion(explosion.func_149148_f(), explosion.func_149143_g(), explosion.func_149145_h(), explosion.func_149146_i());
            } else if (packet instanceof S0BPacketAnimation) {
                S0BPacketAnimation animation = (S0BPacketAnimation) packet;
                // Only ids 4 and 5 reach the sink, with magic true exactly for 5; an entity id not
                // found in the world drops the event.
                if (animation.func_148977_d() == 4 || animation.func_148977_d() == 5) {
                    Entity hit = world.func_73045_a(animation.func_148978_c());
                    if (hit != null) sink.crit(hit, animation.func_148977_d() == 5);
                }
            }
        } catch (RuntimeException ignored) {
            // one odd packet must never break the replay
        }
    }

    /**
     * Receives the events parse pulls from packets; the play methods below take matching argument
     * lists, so an implementation can forward to them.
     */
    public interface Sink {
        void sound(String name, double x, double y, double z, float volume, float pitch);
        void particles(int type, boolean distance, double x, double y, double z, float spreadX, float spreadY, float spreadZ, float speed, int count, int[] data);
        void explosion(double x, double y, double z, float radius);
        void crit(Entity target, boolean magic);
    }

    // ---- actor effects fired at replay playback -----------------------------------------------

    private static final Random RANDOM = new Random();

    public static void playSound(World world, String id, double x, double y, double z, float volume, float pitch) {
        // Forwards to World.func_72980_b with the final argument false.
        world.func_72980_b(x, y, z, id, volume, pitch, false);
    }

    public static void playParticles(World world, int type, boolean distance, double x, double y, double z, double spreadX, double spreadY, double spreadZ, double maxSpeed, int count, int[] data) {
        // An id that func_179342_a does not resolve yields null, and nothing is spawned.
        EnumParticleTypes particle = EnumParticleTypes.func_179342_a(type);
        if (particle == null) return;
        if (count == 0) {   // a single particle whose velocity is the spread scaled by the speed
            world.func_175682_a(particle, distance, x, y, z, maxSpeed * spreadX, maxSpeed * spreadY, maxSpeed * spreadZ, data);
            return;
        }
        // At most 200 particles per call. Each gets a Gaussian offset scaled by the spread and a
        // Gaussian velocity scaled by maxSpeed, so count=500 still spawns 200.
        for (int i = 0; i < Math.min(count, 200); i++) world.func_175682_a(particle, distance, x + RANDOM.nextGaussian() * spreadX, y + RANDOM.nextGaussian() * spreadY, z + RANDOM.nextGaussian() * spreadZ, RANDOM.nextGaussian() * maxSpeed, RANDOM.nextGaussian() * maxSpeed, RANDOM.nextGaussian() * maxSpeed, data);
    }

    public static void playExplosion(World world, double x, double y, double z, float radius) {
        // Radius 2 or more picks EXPLOSION_HUGE, anything smaller EXPLOSION_LARGE.
        world.func_175688_a(radius >= 2f ? EnumParticleTypes.EXPLOSION_HUGE : EnumParticleTypes.EXPLOSION_LARGE, x, y, z, 1, 0, 0, new int[0]);
        // Pitch is (1 + (a - b) * .2) * .7 with a and b uniform in [0,1), so it falls between 0.56
        // and 0.84.
        world.func_72980_b(x, y, z, "random.explode", 4f, (1f + (RANDOM.nextFloat() - RANDOM.nextFloat()) * .2f) * .7f, false);
    }

    public static void playCrit(Entity entity, boolean magic) {
        // magic picks CRIT_MAGIC over CRIT, matching the flag parse sets for animation id 5.
        Minecraft.func_71410_x().field_71452_i.func_178926_a(entity, magic ? EnumParticleTypes.CRIT_MAGIC : EnumParticleTypes.CRIT);
    }

    // ---- world-space lines and boxes ---------------------------------------------------------

    private static double cx, cy, cz;

    /** Line drawing setup: positions relative to the render origin, depth-ignored. */
    public static void linesStart() {
        RenderManager manager = Minecraft.func_71410_x().func_175598_ae();
        // Stores the render manager's offset in cx, cy, cz; line and box subtract it from every
        // vertex, so they only place correctly after linesStart has run for the current frame.
        cx = manager.field_78730_l; cy = manager.field_78731_m; cz = manager.field_78728_n;
        // Matched by func_179121_F at the end of linesEnd; each linesStart needs one linesEnd.
        GlStateManager.func_179094_E();
        GlStateManager.func_179090_x();
        GlStateManager.func_179140_f();
        GlStateManager.func_179129_p();
        GlStateManager.func_179147_l();
        GlStateManager.func_179120_a(770, 771, 1, 0);
        GlStateManager.func_179097_i();
        GlStateManager.func_179132_a(false);
    }

    public static void linesEnd() {
        // The line width that line and box set stays in effect until this call puts it back to 1.
        GL11.glLineWidth(1f);
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179126_j();
        GlStateManager.func_179089_o();
        GlStateManager.func_179084_k();
        GlStateManager.func_179098_w();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        GlStateManager.func_179121_F();
    }

    public static void line(double x1, double y1, double z1, double x2, double y2, double z2, int color, float width) {
        GL11.glLineWidth(width);
        Tessellator tes = Tessellator.func_178181_a();
        WorldRenderer buf = tes.func_178180_c();
        buf.func_181668_a(1, DefaultVertexFormats.field_181706_f);
        // Color is ARGB: 0x80FF0000 gives a=128, r=255, g=0, b=0; the unsigned shift keeps alpha
        // from going negative.
        int a = color >>> 24, r = color >> 16 & 0xff, g = color >> 8 & 0xff, b = color & 0xff;
        buf.func_181662_b(x1 - cx, y1 - cy, z1 - cz).func_181669_b(r, g, b, a).func_181675_d();
        buf.func_181662_b(x2 - cx, y2 - cy, z2 - cz).func_181669_b(r, g, b, a).func_181675_d();
        tes.func_78381_a();
    }

    public static void box(AxisAlignedBB b, int color, float width) {
        GL11.glLineWidth(width);
        Tessellator tes = Tessellator.func_178181_a();
        WorldRenderer buf = tes.func_178180_c();
        buf.func_181668_a(1, DefaultVertexFormats.field_181706_f);
        int a = color >>> 24, r = color >> 16 & 0xff, g = color >> 8 & 0xff, bb = color & 0xff;
        // Corners 0 to 3 share the y of field_72338_b and 4 to 7 that of field_72337_e, both
        // walked in the same order over x and z. Edges join i to the next corner within each ring
        // and i to i+4 between rings, giving twelve segments and 24 vertices.
        double[][] p = {{b.field_72340_a, b.field_72338_b, b.field_72339_c}, {b.field_72336_d, b.field_72338_b, b.field_72339_c}, {b.field_72336_d, b.field_72338_b, b.field_72334_f}, {b.field_72340_a, b.field_72338_b, b.field_72334_f}, {b.field_72340_a, b.field_72337_e, b.field_72339_c}, {b.field_72336_d, b.field_72337_e, b.field_72339_c}, {b.field_72336_d, b.field_72337_e, b.field_72334_f}, {b.field_72340_a, b.field_72337_e, b.field_72334_f}};
        int[][] edges = {{0, 1}, {1, 2}, {2, 3}, {3, 0}, {4, 5}, {5, 6}, {6, 7}, {7, 4}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};
        for (int[] e : edges) {
            buf.func_181662_b(p[e[0]][0] - cx, p[e[0]][1] - cy, p[e[0]][2] - cz).func_181669_b(r, g, bb, a).func_181675_d();
            buf.func_181662_b(p[e[1]][0] - cx, p[e[1]][1] - cy, p[e[1]][2] - cz).func_181669_b(r, g, bb, a).func_181675_d();
        }
        // All twelve edges go out in one draw call, after every vertex has been added.
        tes.func_78381_a();
    }
}
