package zenlero.client;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import zenlero.HudLayers;
import zenlero.ServerTps;
import zenlero.Streaks;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/** Info boxes (drag-editable in {@link HudEditorScreen}): FPS, ping, a sprint readout, potion
 *  effects, armour durability, held item info, server TPS, keystrokes and the hit combo. Each
 *  draws at its {@link HudLayout} position with its scale. Colours are ARGB. */
public final class InfoHud {
    /** Text: opaque white. */
    private static final int WHITE = 0xFFFFFFFF;
    /** Neutral opaque grey, for "no data". */
    private static final int GRAY = 0xFFC0C0C0;
    /** TPS healthy strong (>= 95% of tick rate). */
    private static final int GREEN = 0xFF55FF55;
    /** TPS healthy but degraded (>= 75%). */
    private static final int YELLOW = 0xFFFFFF55;
    /** TPS degraded (>= 50%). */
    private static final int ORANGE = 0xFFFFAA00;
    /** TPS critical (< 50%). */
    private static final int RED = 0xFFFF5555;

    /** Something drawable at the origin with a fixed unscaled size. */
    interface Drawn {
        int w();

        int h();

        void draw(GuiGraphicsExtractor g, Font font);
    }

    public enum Box {
        FPS("fps", "FPS"), PING("ping", "Ping"), SPRINT("sprint", "Sprint status"),
        EFFECTS("effects", "Potion effects"), ARMOR("armor", "Armor status"),
        ITEM_INFO("iteminfo", "Item info"), TPS("tps", "Server TPS"),
        KEYSTROKES("keystrokes", "Keystrokes"), COMBO("combo", "Hit combo");

        public final String id, label;

        Box(String id, String label) {
            this.id = id;
            this.label = label;
        }

        /** Box categories Feather's HUD already draws itself. */
        boolean featherHasIt() {
            // renderOwn skips these boxes under Feather.
            return this != TPS && this != KEYSTROKES && this != COMBO;
        }

        /** A box is drawn only when its toggle is on AND it isn't already covered by a mod we
         *  defer to. Only {@link #KEYSTROKES} is mod-gated. */
        boolean shown(ClientMods mods) {
            // enabled is the raw toggle; shown also drops Keystrokes when Feather's keystrokes
            // module is active.
            return enabled(mods) && !(this == KEYSTROKES && FeatherModules.keystrokes);
        }

        public boolean enabled(ClientMods mods) {
            return switch (this) {
                case FPS -> mods.fps;
                case PING -> mods.ping;
                case SPRINT -> mods.sprintStatus;
                case EFFECTS -> mods.effects;
                case ARMOR -> mods.armorStatus;
                case ITEM_INFO -> mods.itemInfo;
                case TPS -> mods.serverTps;
                case KEYSTROKES -> mods.keystrokes;
                case COMBO -> mods.hitCombo;
            };
        }

        public void setEnabled(ClientMods mods, boolean value) {
            switch (this) {
                case FPS -> mods.fps = value;
                case PING -> mods.ping = value;
                case SPRINT -> mods.sprintStatus = value;
                case EFFECTS -> mods.effects = value;
                case ARMOR -> mods.armorStatus = value;
                case ITEM_INFO -> mods.itemInfo = value;
                case TPS -> mods.serverTps = value;
                case KEYSTROKES -> mods.keystrokes = value;
                case COMBO -> mods.hitCombo = value;
            }
        }

        /** This box's current content; {@code sample} supplies a placeholder when there's nothing
         *  live to show (so the editor can still preview an otherwise-empty box). */
        Drawn content(Minecraft client, boolean sample) {
            return switch (this) {
                // FPS always has a value, so this box is never empty.
                case FPS -> textBox(client.getFps() + " FPS", SMALL_W, SMALL_H, client.font);
                case PING -> {
                    Integer ping = ping(client);
                    if (ping != null) yield textBox(ping + " ms", SMALL_W, SMALL_H, client.font);
                    yield sample ? textBox("42 ms", SMALL_W, SMALL_H, client.font) : null;
                }
                case SPRINT -> {
                    String s = sprintText(client);
                    if (s != null) yield textBox(s, SPRINT_W, SPRINT_H, client.font);
                    yield sample ? textBox("Sprinting (Toggled)", SPRINT_W, SPRINT_H, client.font) : null;
                }
                case EFFECTS -> effects(client, sample);
                case ARMOR -> armor(client, sample);
                case ITEM_INFO -> itemInfo(client, sample);
                case TPS -> tpsBox(client, sample);
                case KEYSTROKES -> Keystrokes.box(client, sample);
                case COMBO -> comboBox(sample);
            };
        }
    }

    // -- Item Info: tracked across ticks, shown only briefly after you switch to a new item --
    private static int lastSlot = -1;
    /**
     * With -1 and EMPTY as the starting values, the first tick with a non-empty hand always counts
     * as a switch.
     */
    private static ItemStack lastStack = ItemStack.EMPTY;
    /**
     * Starts at 0, so age is huge and nothing shows until the first switch.
     */
    private static long shownAt;
    /** Bottom edge of the top-left boxes while Feather's HUD is in use. */
    static final int FEATHER_BOXES_BOTTOM = 68;
    private static final int SMALL_W = 60, SMALL_H = 20, SPRINT_W = 110, SPRINT_H = 16;

    private InfoHud() {
    }

    public static void register() {
        HudLayers.addLast("mods_info", InfoHud::render, true);
        // Under Feather, a separate layer draws only the boxes Feather doesn't have.
        if (HudLayers.FEATHER) HudLayers.addLast("mods_info_own", InfoHud::renderOwn, false);
        // Vanilla's mob-effect panel sits where our Effects box lives; blank it while the
        // Effects box is on (we draw icons+timers) instead of drawing on top.
        HudElementRegistry.replaceElement(VanillaHudElements.MOB_EFFECTS, orig -> (graphics, deltaTracker) -> {
            ClientMods mods = ClientMods.get();
            // Blank the vanilla effects only when WE draw the effects box. On Feather's HUD,
            // leave vanilla's alone.
            if (!mods.effects || !mods.hideVanillaEffects || HudLayers.FEATHER) orig.extractRenderState(graphics, deltaTracker);
        });
    }

    /** Lowest screen y occupied by the shown boxes in the top-left area, so chat can be pushed
     *  below them instead of overlapping. 0 with no player or a hidden HUD; a fixed value under
     *  Feather's HUD. */
    public static int topLeftBottom() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.gui.hud.isHidden()) return 0;
        // Under Feather the boxes' positions aren't measured, so a fixed bottom edge is used.
        if (HudLayers.FEATHER) return FEATHER_BOXES_BOTTOM;
        ClientMods mods = ClientMods.get();
        int w = client.getWindow().getGuiScaledWidth(), h = client.getWindow().getGuiScaledHeight(), bottom = 0;
        for (Box box : Box.values()) {
            if (!box.shown(mods)) continue;
            // Live content only; sample placeholders must not push chat down.
            Drawn c = box.content(client, false);
            if (c == null) continue;
            float[] r = rect(box, c, w, h);
            // Anything starting at or beyond x 200 or y 100 is treated as outside the top-left
            // area.
            if (!(r[0] < 200 && r[1] < 100)) continue; // not a top-left box; chat can't overlap it
            // Rounded up so a fractional scaled bottom edge is never overlapped by chat.
            bottom = Math.max(bottom, (int) Math.ceil(r[1] + r[3]));
        }
        return bottom;
    }

    public static void tick(Minecraft client) {
        if (client.player == null) return;
        int slot = client.player.getInventory().getSelectedSlot();
        ItemStack now = client.player.getMainHandItem();
        // Only slot, emptiness, item type and hover name count as a switch. Count or damage
        // changes on the same item don't restart the timer.
        boolean changed = slot != lastSlot || now.isEmpty() != lastStack.isEmpty()
                || !now.is(lastStack.getItem()) || !now.getHoverName().equals(lastStack.getHoverName());
        if (changed) {
            // Switching to an empty hand records the slot but leaves shownAt alone. itemInfo then
            // finds nothing to show for the empty stack anyway.
            if (!now.isEmpty()) shownAt = System.currentTimeMillis();
            lastSlot = slot;
            lastStack = now;
        }
    }

    private static void render(GuiGraphicsExtractor g, DeltaTracker tickCounter) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.gui.hud.isHidden()) return;
        // While the HUD editor is open the boxes are not drawn here.
        if (client.gui.screen() instanceof HudEditorScreen) return; // the dedicated editor owns the view
        ClientMods mods = ClientMods.get();
        int lw = g.guiWidth(), lh = g.guiHeight();
        for (Box box : Box.values()) {
            if (!box.shown(mods)) continue;
            Drawn c = box.content(client, false);
            if (c != null) draw(g, client.font, box, c, lw, lh);
        }
    }

    /** Feather-mode only: draws the boxes Feather doesn't have. Categories Feather covers
     *  (FPS/Ping/Sprint/Effects/Armor/Item info) are skipped here; the rest always. */
    private static void renderOwn(GuiGraphicsExtractor g, DeltaTracker tickCounter) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.gui.hud.isHidden()) return;
        if (client.gui.screen() instanceof HudEditorScreen) return;
        ClientMods mods = ClientMods.get();
        int lw = g.guiWidth(), lh = g.guiHeight();
        for (Box box : Box.values()) {
            // Feather-covered boxes are skipped even when their toggle is on.
            if (box.featherHasIt() || !box.shown(mods)) continue;
            Drawn c = box.content(client, false);
            if (c != null) draw(g, client.font, box, c, lw, lh);
        }
    }

    /** Screen rect {x, y, w, h} (scale folded in) for a drawn box of the given pixel size, per its
     *  {@link HudLayout} anchors/scale; shared by draw, hit-testing, and the editor. */
    static float[] rect(Box box, Drawn c, int lw, int lh) {
        HudLayout.Pos p = HudLayout.peek(box.id);
        float s = HudLayout.clampScale(p.scale);
        // Placement uses the unscaled size; the scaled size is only reported in the returned width
        // and height.
        float[] a = HudLayout.place(p, c.w(), c.h(), lw, lh);
        return new float[]{a[0], a[1], c.w() * s, c.h() * s};
    }

    /** Draws a drawn element at its anchored spot & scale; returns that scaled {x, y, w, h}. */
    static float[] draw(GuiGraphicsExtractor g, Font font, Box box, Drawn c, int lw, int lh) {
        float[] r = rect(box, c, lw, lh);
        // The box is translated in screen space and then scaled. Content therefore draws in its
        // own unscaled coordinates, and the push and pop must stay paired.
        float s = HudLayout.clampScale(HudLayout.peek(box.id).scale);
        g.pose().pushMatrix();
        g.pose().translate(r[0], r[1]);
        g.pose().scale(s, s);
        c.draw(g, font);
        g.pose().popMatrix();
        return r;
    }

    private static Drawn comboBox(boolean sample) {
        // Outside the editor the combo box exists only while Streaks reports a combo showing.
        if (!sample && !Streaks.comboShowing()) return null;
        return new Drawn() {
            public int w() {
                return 44;
            }

            public int h() {
                return 24;
            }

            public void draw(GuiGraphicsExtractor g, Font font) {
                Streaks.drawCombo(g, font, sample);
            }
        };
    }

    // -- Generic text boxes (FPS, ping, sprint) --------------------------------------------------

    private static Drawn textBox(String text, int minW, int h, Font font) {
        return textBox(text, minW, h, font, WHITE);
    }

    private static Drawn textBox(String text, int minW, int h, Font font, int color) {
        // Boxes grow past their minimum width to fit the text with 4 px on each side.
        int w = Math.max(minW, font.width(text) + 8);
        return new Drawn() {
            public int w() {
                return w;
            }

            public int h() {
                return h;
            }

            public void draw(GuiGraphicsExtractor g, Font f) {
                ClientMods.roundBox(g, w, h, ClientMods.BOX);
                // Treats text as 8 px tall, so in a 20-high box it starts at y 6.
                g.text(f, text, (w - f.width(text)) / 2, (h - 8) / 2, color, false);
            }
        };
    }

    /** The Server TPS box: the estimated tick rate, colour-graded by how healthy the server is
     *  (tick rate relative to its configured {@link ServerTps#tickRate()}); "Frozen" when the
     *  server's ticking is frozen and "? TPS" while unknown. The sample shows a healthy reading. */
    private static Drawn tpsBox(Minecraft client, boolean sample) {
        float tps = ServerTps.tps(), rate = ServerTps.tickRate();
        // This is checked before frozen, so the editor preview shows the healthy sample whenever
        // the rate is unknown, even while frozen.
        if (sample && Float.isNaN(tps)) return textBox("20.0 TPS", SMALL_W, SMALL_H, client.font, GREEN);
        if (ServerTps.frozen()) return textBox("Frozen", SMALL_W, SMALL_H, client.font, GRAY);
        if (Float.isNaN(tps)) return textBox("? TPS", SMALL_W, SMALL_H, client.font, GRAY);
        float ratio = tps / rate;
        // Grading is relative to the configured rate. For example, 16 TPS against 20 gives 0.8,
        // which is yellow.
        int col = ratio >= 0.95f ? GREEN : ratio >= 0.75f ? YELLOW : ratio >= 0.5f ? ORANGE : RED;
        // Locale.ROOT keeps the decimal point a dot in every locale.
        return textBox(String.format(java.util.Locale.ROOT, "%.1f TPS", tps), SMALL_W, SMALL_H, client.font, col);
    }

    private static Integer ping(Minecraft client) {
        // No ping on an integrated local server, so that box is empty in singleplayer outside the
        // editor.
        if (client.player == null || client.isLocalServer() || client.getConnection() == null) return null;
        PlayerInfo pi = client.getConnection().getPlayerInfo(client.player.getUUID());
        return pi == null ? null : pi.getLatency();
    }

    /** The toggle-crouch / toggle-sprint options decide whether a held key reads as toggled
     *  or held. */
    static String sprintText(Minecraft client) {
        Player p = client.player;
        if (p == null) return null;
        // Order decides the label: flying wins, then a held sneak key, then a held sprint key,
        // then plain sprinting.
        if (p.getAbilities().flying) return "Flying";
        boolean sneakIsToggle = client.options.toggleCrouch().get();
        boolean sprintIsToggle = client.options.toggleSprint().get();
        if (client.options.keyShift.isDown()) return sneakIsToggle ? "Sneaking (Toggled)" : "Sneaking (Key Held)";
        if (client.options.keySprint.isDown()) return sprintIsToggle ? "Sprinting (Toggled)" : "Sprinting (Key Held)";
        if (p.isSprinting()) return "Sprinting (Vanilla)";
        return null;
    }

    // -- Potion effects ------------------------------------------------------------------------

    private static Drawn effects(Minecraft client, boolean sample) {
        List<MobEffectInstance> active = new ArrayList<>();
        if (client.player != null) for (MobEffectInstance e : client.player.getActiveEffects()) {
            if (e.showIcon()) active.add(e);
        }
        if (active.isEmpty() && sample) { // editor preview only
            // One finite and one infinite (-1) duration, so the preview shows both duration
            // formats.
            active.add(new MobEffectInstance(MobEffects.SPEED, 1900, 1));
            active.add(new MobEffectInstance(MobEffects.STRENGTH, -1, 0));
        }
        if (active.isEmpty()) return null;
        // Effects are listed in descending natural order of MobEffectInstance.
        active.sort(Comparator.<MobEffectInstance>naturalOrder().reversed());

        // Durations are formatted against the level's tick rate, falling back to 20 with no level.
        float tps = client.level != null ? client.level.tickRateManager().tickrate() : 20;
        Font font = client.font;
        // Each row is an 18 px icon plus a 4 px gap.
        int row = 18 + 4, w = 0;
        // Pre-render each row's two text strings so sizing and drawing agree.
        List<String[]> lines = new ArrayList<>();
        for (MobEffectInstance e : active) {
            // Amplifier 0 is level I. Levels above 10 fall back to plain digits in roman.
            String name = e.getEffect().value().getDisplayName().getString() + " " + roman(e.getAmplifier() + 1);
            String dur = MobEffectUtil.formatDuration(e, 1, tps).getString();
            lines.add(new String[]{name, dur});
            w = Math.max(w, Math.max(font.width(name), font.width(dur)));
        }
        // Width is padding + icon + gap + the widest string. For example, widest text 60 gives 4 +
        // 18 + 2 + 60 + 4 = 88, and two effects give height 2 + 2 * 22 = 46.
        int bw = 4 + 18 + 2 + w + 4, bh = 2 + active.size() * row;
        return new Drawn() {
            public int w() {
                return bw;
            }

            public int h() {
                return bh;
            }

            public void draw(GuiGraphicsExtractor g, Font f) {
                g.fill(0, 0, bw, bh, ClientMods.BOX);
                long now = System.currentTimeMillis();
                for (int i = 0; i < active.size(); i++) {
                    MobEffectInstance e = active.get(i);
                    int y = 2 + i * row;
                    // Finite effects under 200 ticks hide their icon on every other 500 ms slice.
                    // Infinite ones never blink.
                    boolean blinking = !e.isInfiniteDuration() && e.getDuration() < 200 && (now / 500) % 2 == 1;
                    if (!blinking)
                        g.blitSprite(RenderPipelines.GUI_TEXTURED, Hud.getMobEffectSprite(e.getEffect()), 3, y + 1, 18, 18);
                    g.text(f, lines.get(i)[0], 24, y + 1, WHITE, false);
                    g.text(f, lines.get(i)[1], 24, y + 11, WHITE, false);
                }
            }
        };
    }

    static String roman(int n) {
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            case 9 -> "IX";
            case 10 -> "X";
            default -> String.valueOf(n);
        };
    }

    // -- Armour & durability -------------------------------------------------------------------

    private static Drawn armor(Minecraft client, boolean sample) {
        List<ItemStack> items = new ArrayList<>();
        Player p = client.player;
        if (p != null) {
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                ItemStack s = p.getItemBySlot(slot);
                if (!s.isEmpty()) items.add(s);
            }
            ItemStack main = p.getMainHandItem();
            // The main hand is listed only when it can take damage.
            if (main.isDamageableItem()) items.add(main);
        }
        if (items.isEmpty() && sample) { // editor preview only
            for (Item it : new Item[]{Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS,
                    Items.DIAMOND_BOOTS, Items.DIAMOND_SWORD}) items.add(new ItemStack(it));
        }
        if (items.isEmpty()) return null;

        Font font = client.font;
        int row = 18, w = 0;
        List<String> durs = new ArrayList<>();
        for (ItemStack s : items) {
            // Remaining durability is max minus damage taken. Non-damageable equipped items get an
            // empty string and take no text width.
            String d = s.isDamageableItem() ? String.valueOf(s.getMaxDamage() - s.getDamageValue()) : "";
            durs.add(d);
            w = Math.max(w, font.width(d));
        }
        // Item icons sit in the rightmost 16 px (drawn at bw - 18). Text is right-aligned just
        // left of them at bw - 20.
        int bw = w + 16 + 8, bh = items.size() * row + 2;
        return new Drawn() {
            public int w() {
                return bw;
            }

            public int h() {
                return bh;
            }

            public void draw(GuiGraphicsExtractor g, Font f) {
                g.fill(0, 0, bw, bh, ClientMods.BOX);
                for (int i = 0; i < items.size(); i++) {
                    int y = 2 + i * row;
                    ItemStack s = items.get(i);
                    g.item(s, bw - 18, y);
                    // An empty count string draws the durability bar without a stack count.
                    g.itemDecorations(f, s, bw - 18, y, ""); // durability bar, no count text
                    String dur = durs.get(i);
                    g.text(f, dur, bw - 20 - f.width(dur), y + 4, WHITE, false);
                }
            }
        };
    }

    // -- Item info: enchants / count / stored items ----------------------------------------------

    private static Drawn itemInfo(Minecraft client, boolean sample) {
        long age = System.currentTimeMillis() - shownAt;
        ItemStack stack = client.player != null ? client.player.getMainHandItem() : ItemStack.EMPTY;
        List<Component> lines = List.of();
        int alpha = 255;
        if (age <= 2000 || sample) { // visible briefly after a switch
            if (!stack.isEmpty()) lines = infoLines(stack);
            // Past 1500 ms the box fades linearly to zero at 2000 ms. For example, age 1750 gives
            // alpha 255 * 250 / 500 = 127.
            if (age > 1500 && !sample) alpha = (int) (255L * (2000 - age) / 500); // fade out over its last 500 ms
        }
        if (lines.isEmpty() && sample) { // editor preview only
            lines = List.of(Component.literal("Sharpness V"), Component.literal("Unbreaking III"),
                    Component.literal("x64"));
        }
        // Below alpha 8 the box is dropped. That happens from about 1985 ms, where 255 * 15 / 500
        // = 7.
        if (lines.isEmpty() || alpha < 8) return null;

        Font font = client.font;
        // Copies into finals so the anonymous Drawn can capture them; lines and alpha are
        // reassigned above.
        final List<Component> shown = lines;
        int lineH = 10, w = 0;
        for (Component c : shown) w = Math.max(w, font.width(c));
        int bw = w + 8, bh = shown.size() * lineH + 4;
        final int a = alpha;
        return new Drawn() {
            public int w() {
                return bw;
            }

            public int h() {
                return bh;
            }

            public void draw(GuiGraphicsExtractor g, Font f) {
                // The background's 0x92 alpha is scaled by the fade. At a = 127 that is 146 * 127
                // / 255 = 72 (0x48), so box and text fade together.
                int fade = (0x92 * a / 255) << 24; // dark box, faded, via its own alpha
                g.fill(0, 0, bw, bh, fade | 0x070707);
                int col = (a << 24) | 0xC0C0C0;
                for (int i = 0; i < shown.size(); i++) {
                    Component c = shown.get(i);
                    g.text(f, c, (bw - f.width(c)) / 2, 3 + i * lineH, col, true); // centred, with shadow
                }
            }
        };
    }

    private static List<Component> infoLines(ItemStack stack) {
        List<Component> out = new ArrayList<>();
        ItemEnchantments enchants = stack.getEnchantments();
        if (!enchants.isEmpty()) {
            for (Object2IntMap.Entry<Holder<Enchantment>> en : enchants.entrySet()) {
                out.add(Enchantment.getFullname(en.getKey(), en.getIntValue()));
            }
        }
        // A single item shows no count line.
        if (stack.getCount() >= 2) out.add(Component.literal("x" + stack.getCount()));
        // Stored contents: aggregate by hover name, cap at 5 types, with an "and N more" tail.
        ItemContainerContents cont = stack.get(DataComponents.CONTAINER);
        if (cont != null) {
            Map<String, Integer> agg = new LinkedHashMap<>();
            // Contents are copied into a fixed 256-slot buffer. Unused slots stay EMPTY and are
            // skipped below.
            NonNullList<ItemStack> all = NonNullList.withSize(256, ItemStack.EMPTY);
            cont.copyInto(all);
            for (ItemStack s : all) if (!s.isEmpty()) {
                // Stacks are merged by display name, so same-named stacks sum into one line.
                // LinkedHashMap keeps the order in which each name was first seen.
                agg.merge(s.getHoverName().getString(), s.getCount(), Integer::sum);
            }
            int shown = 0;
            for (Map.Entry<String, Integer> en : agg.entrySet()) {
                // Five entries are shown, then the tail. For example, 8 names give 5 lines plus
                // "and 3 more". Exactly 5 names never reach this check, so no tail is added.
                if (shown++ == 5) {
                    out.add(Component.literal("and " + (agg.size() - 5) + " more"));
                    break;
                }
                out.add(Component.literal(String.format(java.util.Locale.ROOT, "%s x%d", en.getKey(), en.getValue())));
            }
        }
        return out;
    }
}
