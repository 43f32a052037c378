package zenlero.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import zenlero.Dev;
import zenlero.Streaks;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EnergySwirlLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.slf4j.LoggerFactory;

/**
 * Energy-swirl aura over players on a streak, drawn with the creeper-armor texture:
 * 3+ kills = blue; for the local player a showing 5+ combo = red. Other players' kill counts
 * are learned from death messages in chat, bots' counts are fed in directly.
 */
public final class StreakAura {
    static final int KILLS_FROM = 3;
    static final int COMBO_FROM = 5;
    /** the creeper-armor swirl texture */
    static final Identifier BLUE = Identifier.withDefaultNamespace("textures/entity/creeper/creeper_armor.png");
    /** the red aura texture, derived from BLUE once at runtime */
    static final Identifier RED = Identifier.fromNamespaceAndPath("zenlero", "streak_aura_red");

    /** other players' kills since their last death, learned from death messages in chat,
     *  keyed by uuid. players without a kill are not in the map */
    private static final Map<UUID, Integer> playerKills = new HashMap<>();
    /** kill counts of bots, keyed by entity id */
    private static final Map<Integer, Integer> botKills = new HashMap<>();
    /** dev: forced tier for the local player */
    private static final Integer TEST = Dev.integer("zenlero.auraTest");
    /** which world the gathered counts belong to; resets on change */
    private static Object world;
    private static boolean redMade;
    /** what red() hands back once redMade is set: RED, or BLUE if building RED failed */
    private static Identifier redId = RED;

    private StreakAura() {}

    /** adds the blue and the red aura layer to player renderers */
    public static void register() {
        LivingEntityRenderLayerRegistrationCallback.EVENT.register((type, renderer, registration, context) -> {
            if (!(renderer instanceof AvatarRenderer entityRenderer)) return;
            // Casting through Object lets the compiler accept the generic conversion it cannot
            // check.
            RenderLayerParent<AvatarRenderState, PlayerModel> parent = (RenderLayerParent<AvatarRenderState, PlayerModel>) (Object) entityRenderer;
            // One inflated model shared by both layers; the 0.6 deformation lifts the mesh just
            // off the skin so the swirl shows over it.
            PlayerModel aura = new PlayerModel(LayerDefinition.create(
                    PlayerModel.createMesh(new CubeDeformation(0.6f), false), 64, 64).bakeRoot(), false);
            // blue layer, then red
            registration.register(new Layer(parent, aura, 1));
            // of() returns a single tier, so at most one of the two layers draws for a player.
            registration.register(new Layer(parent, aura, 2));
        });
    }

    /** 0 = off, 1 = blue, 2 = red */
    static int of(int id) {
        Minecraft mc = Minecraft.getInstance();
        if (!ClientMods.get().streakAura || mc.level == null) return 0;
        // The same reset sits in chat, since either path may be the first to see a new world.
        if (mc.level != world) { // world changed - counts start over
            world = mc.level;
            playerKills.clear();
            botKills.clear();
        }
        // The local player's counts come from Streaks, not from the maps; a set TEST value
        // overrides them.
        if (mc.player != null && id == mc.player.getId()) {
            if (TEST != null) return TEST;
            // The combo counts only while it is showing, and red wins over blue.
            if (Streaks.comboShowing() && Streaks.combo() >= COMBO_FROM) return 2;
            return Streaks.kills() >= KILLS_FROM ? 1 : 0;
        }
        // Bots are looked up first, by entity id; a bot id never reaches the player lookup.
        Integer kills = botKills.get(id);
        if (kills != null) return kills >= KILLS_FROM ? 1 : 0;
        // Players not in the map count as 0 kills.
        return mc.level.getEntity(id) instanceof Player p
                && playerKills.getOrDefault(p.getUUID(), 0) >= KILLS_FROM ? 1 : 0;
    }

    /** a bot scored a kill: one more on its count */
    public static void botKill(Entity bot) {
        // A bot's first kill starts its count at 1.
        botKills.merge(bot.getId(), 1, Integer::sum);
    }

    /** a bot died: its kill count goes with it */
    public static void botDied(Entity bot) {
        botKills.remove(bot.getId());
    }

    /** chat messages come through here to learn other players' kills */
    public static void chat(Component msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Streaks.Death d = Streaks.deathIn(msg);
        // Messages without a victim are ignored, so no count changes.
        if (d == null || d.victim() == null) return; // not a death message
        if (mc.level != world) { // world changed - counts start over
            world = mc.level;
            playerKills.clear();
            botKills.clear();
        }
        // a death resets the victim: their kill streak ends with them
        UUID victim = Streaks.uuidOf(d.victim());
        // The victim is cleared before the killer is counted, so a self-kill leaves that player at
        // zero.
        if (victim != null) playerKills.remove(victim);
        // and the killer has one more, unless it is the victim itself
        UUID killer = d.killer() == null ? null : Streaks.uuidOf(d.killer());
        // A killer still gains a kill when the victim's uuid could not be found.
        if (killer != null && !killer.equals(victim)) {
            playerKills.merge(killer, 1, Integer::sum);
        }
    }

    /** the blue texture pushed toward red, pixel by pixel; registered once, shared by every layer */
    static Identifier red() {
        if (redMade) return redId;
        // Set before loading, so the image is read at most once even if reading fails.
        redMade = true;
        Minecraft mc = Minecraft.getInstance();
        try (InputStream in = mc.getResourceManager().getResource(BLUE).orElseThrow().open()) {
            NativeImage img = NativeImage.read(in);
            // brightest channel becomes red, g and b get a weak echo of it, alpha untouched
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    int p = img.getPixel(x, y);
                    int a = p >>> 24;
                    // Brightest channel, e.g. 255 gives g = 255 × 40 / 255 = 40 and b = 30; 128
                    // gives g = 20 and b = 15.
                    int v = Math.max(p >> 16 & 0xFF, Math.max(p >> 8 & 0xFF, p & 0xFF));
                    img.setPixel(x, y, a << 24 | v << 16 | (v * 40 / 255) << 8 | (v * 30 / 255));
                }
            }
            mc.getTextureManager().register(RED, new DynamicTexture(() -> "zenlero streak aura", img));
        } catch (Exception e) {
            LoggerFactory.getLogger("zenlero").warn("[ZenleRo] red streak aura texture: {}", e.toString());
            // This call and later ones hand back the blue texture instead.
            redId = BLUE;
            return BLUE;
        }
        return RED;
    }

    /** energy swirl over the player model, shown when the player's aura tier matches this layer's colour */
    static final class Layer extends EnergySwirlLayer<AvatarRenderState, PlayerModel> {
        private final PlayerModel model;
        /** 1 = blue (3+ kills), 2 = red (5+ combo) */
        private final int color;

        Layer(RenderLayerParent<AvatarRenderState, PlayerModel> parent, PlayerModel model, int color) {
            super(parent);
            this.model = model;
            this.color = color;
        }

        @Override
        protected boolean isPowered(AvatarRenderState state) {
            // A layer draws only when the player's tier equals its own colour number.
            return StreakAura.of(state.id) == color;
        }

        // slow drift of the swirl texture
        @Override
        protected float xOffset(float time) { return time * 0.01F; }

        /**
         * The red texture is built on first use, once the resource manager can load BLUE.
         */
        @Override
        protected Identifier getTextureLocation() { return color == 2 ? StreakAura.red() : StreakAura.BLUE; }

        @Override
        protected PlayerModel model() { return model; }
    }
}
