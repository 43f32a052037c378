package zenlero.client;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Arrays;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.AttackIndicatorStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;

/**
 * Extra HUD layers drawn after the vanilla food bar, armor bar and crosshair: a saturation
 * and held-food preview on the hunger bar, per-piece tints on the armor bar, and a progress
 * gauge under the crosshair.
 */
public final class BarsHud {

    private BarsHud() {
    }

    /**
     * Each layer attaches after its vanilla element, so it draws on top of it. Food and armor
     * layers stand down while the matching Feather module flag is set.
     */
    public static void register() {
        HudElementRegistry.attachElementAfter(VanillaHudElements.FOOD_BAR,
                Identifier.fromNamespaceAndPath("zenlero", "mods_food"),
                (g, t) -> {
                    if (ClientMods.get().saturation && !FeatherModules.saturation) {
                        food(g);
                    }
                });

        HudElementRegistry.attachElementAfter(VanillaHudElements.ARMOR_BAR,
                Identifier.fromNamespaceAndPath("zenlero", "mods_armor"),
                (g, t) -> {
                    if (ClientMods.get().armorBar && !FeatherModules.armorBar) {
                        armor(g);
                    }
                });

        HudElementRegistry.attachElementAfter(VanillaHudElements.CROSSHAIR,
                Identifier.fromNamespaceAndPath("zenlero", "mods_crosshair"),
                (g, t) -> {
                    if (ClientMods.get().crosshairExtras) {
                        crosshair(g, t.getGameTimeDeltaPartialTick(false));
                    }
                });
    }

    // ---- crosshair ----

    private static final Identifier INDICATOR_BG = Identifier.withDefaultNamespace("hud/crosshair_attack_indicator_background");
    private static final Identifier INDICATOR_FILL = Identifier.withDefaultNamespace("hud/crosshair_attack_indicator_progress");

    /**
     * A gauge under the crosshair, in the style of vanilla's attack indicator, for other things
     * the player waits on: eating or drinking, an item cooldown on the main hand, or a block
     * being broken. Drawn only when the attack-indicator option is set to the crosshair and the
     * attack itself is fully charged.
     */
    private static void crosshair(GuiGraphicsExtractor g, float partial) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.gui.hud.isHidden() || !mc.options.getCameraType().isFirstPerson()
                || mc.gameMode == null || mc.gameMode.getPlayerMode() == GameType.SPECTATOR) {
            return;
        }
        if (mc.options.attackIndicator().get() != AttackIndicatorStatus.CROSSHAIR) {
            return;
        }

        // While the attack is still charging, vanilla's own indicator is in this spot.
        if (player.getAttackStrengthScale(0.0F) < 1.0F) {
            return;
        }

        // The first of these that applies sets the gauge: eating or drinking, then the main-hand
        // item cooldown, then block breaking.
        float progress = -1.0F;

        if (player.isUsingItem()) {
            ItemStack use = player.getUseItem();
            ItemUseAnimation anim = use.getUseAnimation();
            int duration = use.getUseDuration(player);
            if ((anim == ItemUseAnimation.EAT || anim == ItemUseAnimation.DRINK) && duration > 0) {
                // Adds the partial tick so the bar moves smoothly between ticks. With a 32-tick
                // use, 16 ticks in and a partial of 0.5, progress is 16.5 / 32 ≈ 0.52. It is
                // capped at 1.
                progress = Math.min(1.0F, (player.getTicksUsingItem() + partial) / duration);
            }
        }
        if (progress < 0.0F) {
            ItemStack held = player.getMainHandItem();
            float cooldown = held.isEmpty() ? 0.0F : player.getCooldowns().getCooldownPercent(held, partial);
            if (cooldown > 0.0F) {
                // The cooldown percentage falls toward zero as the cooldown runs out, so it is
                // inverted. With 0.25 of the cooldown left, the gauge shows 0.75.
                progress = 1.0F - cooldown;
            }
        }
        if (progress < 0.0F && mc.gameMode.isDestroying()) {
            int stage = mc.gameMode.getDestroyStage();
            // A negative stage means no crack stage is shown yet. Stages 0 to 9 map to 0.1 to 1.0.
            if (stage >= 0) {
                progress = (stage + 1) / 10.0F;
            }
        }
        if (progress < 0.0F) {
            return;
        }

        // Sit the bar just under the crosshair.
        int x = g.guiWidth() / 2 - 8;
        int y = g.guiHeight() / 2 - 7 + 16;
        g.blitSprite(RenderPipelines.CROSSHAIR, INDICATOR_BG, x, y, 16, 4);
        // Truncates to whole pixels; at 0.5 this gives 8. Below 1/17 nothing is filled and only
        // the background shows.
        int filled = (int) (progress * 17.0F);
        if (filled > 0) {
            // Draws only the left part of the 16x4 fill sprite, cut at the filled width.
            g.blitSprite(RenderPipelines.CROSSHAIR, INDICATOR_FILL, 16, 4, 0, 0, x, y, filled, 4);
        }
    }

    // ---- shared ----

    private static Player barsPlayer(Minecraft mc) {
        // A null result means draw nothing. This happens with no player, a hidden HUD, or a game
        // mode where the player cannot be hurt.
        if (mc.player == null || mc.gui.hud.isHidden() || mc.gameMode == null || !mc.gameMode.canHurtPlayer()) {
            return null;
        }
        // The bars belong to whichever player the camera is on.
        return mc.getCameraEntity() instanceof Player p ? p : null;
    }

    // ---- food ----

    private static void food(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        Player player = barsPlayer(mc);
        if (player == null) {
            return;
        }
        if (player.getVehicle() instanceof LivingEntity mount && mount.showVehicleHealth()) {
            return; // mount health replaces the food bar on a horse
        }

        FoodData data = player.getFoodData();
        int level = data.getFoodLevel();
        float saturation = data.getSaturationLevel();
        int right = g.guiWidth() / 2 + 91;
        int y = g.guiHeight() - 39;

        // What the food in hand (main hand first, then off hand) would add.
        FoodProperties held = held(player);
        int nLevel = level;
        float nSaturation = saturation;
        // The preview applies only when there is room to eat or the food can always be eaten. New
        // saturation never exceeds the new food level. Level 10 with nutrition 4 and saturation
        // 2.4 on a saturation of 2 previews 14 and 4.4.
        if (held != null && (level < 20 || held.canAlwaysEat())) {
            nLevel = Math.min(20, level + held.nutrition());
            nSaturation = Math.min(nLevel, saturation + held.saturation());
        }

        // 0..1 breathing alpha, shared by the preview drumsticks and the preview saturation.
        float phase = (System.currentTimeMillis() % 1000L) / 1000.0f;
        // The alpha swings between 0.2 and 0.8, once per second, which is about 51 to 204 out of
        // 255.
        float breathe = 0.5f + 0.3f * Mth.sin(phase * (float) (Math.PI * 2));
        int previewAlpha = (int) (breathe * 255.0f);
        int previewTint = previewAlpha << 24 | 0xFFFFFF;

        for (int i = 0; i < 10; i++) {
            // Icon 0 is the rightmost and covers points 0 and 1. Icons run leftwards, 8 pixels
            // apart.
            int gx = right - i * 8 - 9;
            int firstPoint = i * 2;

            // Drumsticks the held food would add: full first, then the trailing half.
            if (nLevel > level) {
                // Full only where the new level fills both points of this icon and the current
                // level does not. With level 6 and a new level of 11, icons 3 and 4 get full
                // previews and icon 5 gets the half.
                if (nLevel >= firstPoint + 2 && level < firstPoint + 2) {
                    g.blitSprite(RenderPipelines.GUI_TEXTURED, FOOD_FULL, gx, y, 9, 9, previewTint);
                } else if (nLevel == firstPoint + 1 && level <= firstPoint) {
                    g.blitSprite(RenderPipelines.GUI_TEXTURED, FOOD_HALF, gx, y, 9, 9, previewTint);
                }
            }

            // Current saturation in a steady gold tint; where there is none, the saturation the
            // held food would give, breathing.
            float s = Math.max(0.0f, Math.min(2.0f, saturation - firstPoint));
            // The part of the saturation that falls on this icon, from 0 to 2. A saturation of 5
            // gives 2, 2 and then 1 on icons 0 to 2, and 0 beyond.
            float ns = Math.max(0.0f, Math.min(2.0f, nSaturation - firstPoint));
            if (s > 0.0f) {
                // Opacity grows with the fill, from 0.25 up to 0.6; a half icon gets 0.425.
                float base = 0.25f + 0.35f * s / 2.0f;
                g.blitSprite(RenderPipelines.GUI_TEXTURED, s >= 1.0f ? FOOD_FULL : FOOD_HALF, gx, y, 9, 9, alpha(GOLD, base));
            } else if (ns > 0.0f) {
                float base = breathe * 0.8f;
                g.blitSprite(RenderPipelines.GUI_TEXTURED, ns >= 1.0f ? FOOD_FULL : FOOD_HALF, gx, y, 9, 9, alpha(GOLD, base * ns / 2.0f));
            }
        }
    }

    private static FoodProperties held(Player player) {
        FoodProperties p = player.getMainHandItem().get(DataComponents.FOOD);
        // The main hand wins; the off hand counts only when the main-hand item has no food
        // component.
        return p != null ? p : player.getOffhandItem().get(DataComponents.FOOD);
    }

    // ---- armor ----

    private static final Identifier ARMOR_FULL = Identifier.withDefaultNamespace("hud/armor_full");
    private static final Identifier ARMOR_HALF = Identifier.withDefaultNamespace("hud/armor_half");
    private static final Identifier FOOD_FULL = Identifier.withDefaultNamespace("hud/food_full");
    private static final Identifier FOOD_HALF = Identifier.withDefaultNamespace("hud/food_half");

    /**
     * ARGB colours. A zero colour or glint in a Piece means nothing is drawn for it.
     */
    private static final int GOLD = 0xFFFFD040;
    private static final int LEATHER = 0xFF683F22;
    private static final int GOLDEN = 0xFFEAEE57;
    private static final int DIAMOND = 0xFF4AEDD9;
    private static final int NETHERITE = 0xFF4C4449;
    // Glint colours by enchantment: cyan for protection, yellow for blast, orange for fire,
    // magenta for projectile.
    private static final int PROT = 0xFF00FFFF;
    private static final int BLAST = 0xFFFFFF00;
    private static final int FIRE = 0xFFFFA500;
    private static final int PROJECTILE = 0xFFFF00FF;
    private static final int THORNS = 0xFF323232;
    private static final int MENDING = 0xFFFFFFFF;

    private record Piece(int points, int color, int glint, boolean thorns, boolean mending) {
    }

    private static void armor(GuiGraphicsExtractor g) {
        Player player = barsPlayer(Minecraft.getInstance());
        if (player == null) {
            return;
        }
        int armor = player.getArmorValue();
        if (armor <= 0) {
            return;
        }

        // Health above the max-health attribute still counts, so the armor row moves up with the
        // extra hearts.
        float maxHealth = (float) Math.max(player.getAttributeValue(Attributes.MAX_HEALTH),
                Math.max(Mth.ceil(player.getHealth()), 0));
        int absorption = Mth.ceil(player.getAbsorptionAmount());
        // Rows of ten hearts for health plus absorption. For example, 40 max health with 4
        // absorption gives 3 rows.
        int rows = Mth.ceil((maxHealth + absorption) / 2.0f / 10.0f);
        // Rows pack tighter as they multiply, never closer than 3 pixels. At 3 rows the spacing is
        // 9.
        int spacing = Math.max(10 - (rows - 2), 3);

        // This is the left edge of the bar; icons run rightwards from here.
        int left = g.guiWidth() / 2 - 91;
        int y = g.guiHeight() - 39 - (rows - 1) * spacing - 10;

        Piece[] pieces = perPoint(player);

        for (int i = 0; i < 10; i++) {
            int x = left + i * 8;
            int a = i * 2;
            int b = i * 2 + 1;
            // Stops at the last armor point. An odd armor value ends on a half icon; armor 7 gives
            // three full icons and a half.
            if (a >= armor) {
                break;
            }
            boolean full = b < armor;
            // Each icon covers two points; take the piece of the first one that has one.
            Piece first = pieces[a];
            Piece second = full ? pieces[b] : null;
            Piece piece = first != null ? first : second;
            // Points no worn piece accounts for have no entry here. Their icons are left as
            // vanilla drew them.
            if (piece == null) {
                continue;
            }

            Identifier sprite = full ? ARMOR_FULL : ARMOR_HALF;
            if (piece.color() != 0) {
                g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, 9, 9, piece.color());
            }

            if (piece.glint() != 0) {
                // A line along the bottom of the icon.
                int span = full ? 7 : 4;
                g.fill(x + 1, y + 8, x + 1 + span, y + 9, piece.glint());
            }

            if (piece.thorns()) {
                g.fill(x + 7, y + 1, x + 8, y + 2, THORNS);
            }
            if (piece.mending()) {
                g.fill(x + 7, y + 7, x + 8, y + 8, MENDING);
            }
        }
    }

    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    // Item, enchantments and attribute modifiers last seen per slot, compared by identity so the
    // per-point pieces are only rebuilt when something worn changes.
    private static final Object[] WORN = new Object[12];
    /**
     * One entry per armor point, 20 points for the ten icons. The same array is returned every
     * frame and rebuilt in place.
     */
    private static final Piece[] PER_POINT = new Piece[20];

    private static Piece[] perPoint(Player player) {
        boolean wornSame = true;
        for (int s = 0; s < 4; s++) {
            ItemStack stack = player.getItemBySlot(ARMOR_SLOTS[s]);
            Item item = stack.isEmpty() ? null : stack.getItem();
            Object enchantments = stack.isEmpty() ? null : stack.get(DataComponents.ENCHANTMENTS);
            Object modifiers = stack.isEmpty() ? null : stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
            // Compared by reference, so a component replaced by an equal one still triggers a
            // rebuild.
            if (WORN[s * 3] != item || WORN[s * 3 + 1] != enchantments || WORN[s * 3 + 2] != modifiers) {
                wornSame = false;
                WORN[s * 3] = item;
                WORN[s * 3 + 1] = enchantments;
                WORN[s * 3 + 2] = modifiers;
            }
        }
        if (wornSame) {
            return PER_POINT;
        }

        // Cleared first so points beyond a smaller new total are left null.
        Arrays.fill(PER_POINT, null);
        int index = 0;
        // Filled head to feet, so the helmet's points take the leftmost icons. Points past 20 are
        // dropped.
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            if (stack.isEmpty()) {
                continue;
            }
            int taken = armorPoints(stack);
            if (taken <= 0) {
                continue;
            }
            Piece piece = look(stack, taken);
            for (int i = 0; i < taken && index < 20; i++) {
                PER_POINT[index++] = piece;
            }
        }
        return PER_POINT;
    }

    /** What a piece adds to the bar, read from the piece itself. */
    private static int armorPoints(ItemStack stack) {
        ItemAttributeModifiers modifiers = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
        if (modifiers == null) {
            return 0;
        }
        double sum = 0.0;
        for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            if (entry.attribute().is(Attributes.ARMOR) && entry.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) {
                sum += entry.modifier().amount();
            }
        }
        // Only flat armor additions count. The sum is rounded, so 2.5 becomes 3.
        return (int) Math.round(sum);
    }

    private static Piece look(ItemStack stack, int points) {
        // Tint by the material prefix of the item id; anything else stays untinted.
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        int color = path.startsWith("leather_") ? LEATHER
                : path.startsWith("golden_") ? GOLDEN
                : path.startsWith("diamond_") ? DIAMOND
                : path.startsWith("netherite_") ? NETHERITE
                : 0;

        int glint = 0;
        boolean thorns = false;
        boolean mending = false;
        // Each enchantment sets at most one field. With several protection kinds on one piece, the
        // last in iteration order sets the glint.
        for (Object2IntMap.Entry<Holder<Enchantment>> enchantment : stack.getEnchantments().entrySet()) {
            Holder<Enchantment> e = enchantment.getKey();
            if (e.is(Enchantments.PROTECTION)) {
                glint = PROT;
            } else if (e.is(Enchantments.BLAST_PROTECTION)) {
                glint = BLAST;
            } else if (e.is(Enchantments.FIRE_PROTECTION)) {
                glint = FIRE;
            } else if (e.is(Enchantments.PROJECTILE_PROTECTION)) {
                glint = PROJECTILE;
            } else if (e.is(Enchantments.THORNS)) {
                thorns = true;
            } else if (e.is(Enchantments.MENDING)) {
                mending = true;
            }
        }
        return new Piece(points, color, glint, thorns, mending);
    }

    private static int alpha(int rgb, float a) {
        // Clamped to 0..255; an alpha of 0.5 gives 127. The colour's own alpha byte is replaced.
        int ai = Math.max(0, Math.min(255, (int) (a * 255.0f)));
        return (ai << 24) | (rgb & 0xFFFFFF);
    }
}
