/*
 * Hooks client screens and tooltips: after each screen init, a Reconnect button is added to
 * disconnected screens and a per-frame stats panel is attached to mount inventory screens; the
 * tooltip callback recolours enchant lines and adds durability and food lines. The Reconnect
 * button depends on tick() being called regularly, because tick records the server that
 * addReconnect later targets. Each hook reads ClientMods.get() when it fires, so toggling a
 * setting takes effect without registering again.
 */
package zenlero.client;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.List;
import java.util.Locale;

import zenlero.mixin.ContainerScreenAccess;
import zenlero.mixin.MountScreenAccess;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.AbstractMountInventoryScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Screen tweaks: a Reconnect button on the disconnected screen, horse-stats readout beside mount
 * inventories, enchant-level tooltip colouring and item info (durability and food
 * nutrition/saturation).
 */
public final class ScreenMods {
    /**
     * Last remote server the player was in, written only by tick; it is kept after disconnecting
     * so the button can target it, and stays null until a first remote join.
     */
    private static ServerData lastServer;
    /** our reconnect button, re-added each time its disconnect screen appears */
    private static Button reconnectButton;

    private ScreenMods() {}

    /**
     * Call once: every call registers every listener again, so each hook would then run twice.
     */
    public static void register() {
        ScreenEvents.AFTER_INIT.register((mc, screen, scaledWidth, scaledHeight) -> {
            if (screen instanceof DisconnectedScreen && ClientMods.get().reconnect && lastServer != null)
                addReconnect(mc, screen, scaledWidth);
            if (screen instanceof AbstractMountInventoryScreen<?> mountScreen) {
                // Registered on this screen instance only, so the listener goes away with the
                // screen; the setting is checked every frame.
                ScreenEvents.afterExtract(screen).register((s, graphics, mouseX, mouseY, delta) -> {
                    if (ClientMods.get().horseStats) horseStats(mc, mountScreen, graphics);
                });
            }
        });

        ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> {
            if (!ClientMods.get().tooltips) return;
            tooltip(stack, type.isAdvanced(), lines);
        });
    }

    public static void tick(Minecraft mc) {
        ServerData server = mc.getCurrentServer();
        // Recorded only while in a non-integrated server with a live player, so singleplayer
        // worlds never become reconnect targets and the last value survives the disconnect.
        if (server != null && !mc.isLocalServer() && mc.player != null) lastServer = server;
    }

    private static void addReconnect(Minecraft mc, Screen screen, int width) {
        List<AbstractWidget> widgets = Screens.getWidgets(screen);
        // The same static button would otherwise be added twice if AFTER_INIT runs again for this
        // screen, such as on a resize.
        if (reconnectButton != null) widgets.remove(reconnectButton); // re-add cleanly for this screen
        int bottom = 0;
        // Places the button 4 pixels under the lowest existing widget; for example, a widget
        // ending at y=150 puts the button at y=154.
        for (AbstractWidget widget : widgets) bottom = Math.max(bottom, widget.getY() + widget.getHeight());
        if (bottom == 0) bottom = screen.height / 2 + 40;
        ServerData server = lastServer; // captured locally so the lambda is definitely non-null
        // Connecting starts from a fresh multiplayer screen over the title screen, which serves as
        // the parent screen for the connection.
        Button button = Button.builder(Component.literal("Reconnect to " + server.name),
                        b -> ConnectScreen.startConnecting(new JoinMultiplayerScreen(new TitleScreen()), mc,
                                ServerAddress.parseString(server.ip), server, false, null))
                .bounds(width / 2 - 100, bottom + 4, 200, 20).build();
        reconnectButton = button;
        widgets.add(button);
    }

    /* ---- horse / mount stats panel ---- */

    private static void horseStats(Minecraft mc, AbstractMountInventoryScreen<?> screen, GuiGraphicsExtractor graphics) {
        LivingEntity mount = ((MountScreenAccess) screen).zenlero$mount();
        if (mount == null) return;
        ContainerScreenAccess geom = (ContainerScreenAccess) screen;
        // The panel sits 6 pixels to the right of the container background and 4 pixels below its
        // top.
        int x = geom.zenlero$left() + geom.zenlero$width() + 6;
        int y = geom.zenlero$top() + 4;
        Font font = mc.font;

        // For example, a movement speed of 0.225 gives about 9.49 b/s, which grade shows in white
        // because it falls between 7 and 11.
        double speedBs = mount.getAttributeValue(Attributes.MOVEMENT_SPEED) * 42.16; // blocks/second
        // A mount without the jump attribute gets 0 here, which skips the jump row below.
        double jumpStrength = mount.getAttributes().hasAttribute(Attributes.JUMP_STRENGTH)
                ? mount.getAttributeValue(Attributes.JUMP_STRENGTH) : 0.0;
        double jumpBlocks = jumpHeight(jumpStrength);
        double healthPoints = mount.getMaxHealth();

        // background box: three lines, four for llamas
        int lines = mount instanceof Llama ? 4 : 3;
        int lineHeight = 11;
        // The box reaches from 3 pixels above the text to lines*11+1 below it; with 3 lines, that
        // spans y-3 to y+34.
        graphics.fill(x - 3, y - 3, x + 118, y + lines * lineHeight + 1, 0x92070707);

        int cy = y;
        graphics.text(font, String.format(Locale.ROOT, "Speed %.2f b/s", speedBs), x, cy,
                grade(speedBs, 7.0, 11.0), false);
        cy += lineHeight;
        if (jumpStrength > 0) {
            graphics.text(font, String.format(Locale.ROOT, "Jump %.2f blocks", jumpBlocks), x, cy,
                    grade(jumpBlocks, 2.5, 4.0), false);
            cy += lineHeight;
        }
        graphics.text(font, String.format(Locale.ROOT, "Health %.0f (%.1f hearts)", healthPoints, healthPoints / 2), x, cy,
                grade(healthPoints, 20.0, 25.0), false);
        cy += lineHeight;
        if (mount instanceof Llama llama) {
            // Three slots per point of strength; strength 3 gives 9 slots, which is green because
            // 9 reaches the high breakpoint.
            graphics.text(font, "Carries " + 3 * llama.getStrength() + " slots", x, cy,
                    grade(3 * llama.getStrength(), 6.0, 9.0), false);
        }
    }

    /** Horse jump strength -> jump height in blocks (cubic fit). */
    static double jumpHeight(double s) {
        // For example, strength 0.7 gives about -0.062 + 1.808 + 1.490 - 0.344 = 2.89 blocks.
        return -0.1817584952 * s * s * s + 3.689713992 * s * s + 2.128599134 * s - 0.343930367;
    }

    /** Red → white → green colour grade by value against typical low/high breakpoints. */
    private static int grade(double value, double low, double high) {
        // The breakpoints themselves count as poor or good: a value exactly at low is red, and a
        // value exactly at high is green.
        if (value <= low) return 0xFFFF5555;   // poor
        if (value >= high) return 0xFF55FF55;  // good
        return 0xFFFFFFFF;                     // average
    }

    /* ---- tooltips: enchant-level colouring, durability, food values ---- */

    private static void tooltip(ItemStack stack, boolean advanced, List<Component> lines) {
        // Guards the insertion at index 1 below, which would fail on an empty list.
        if (lines.isEmpty()) return;
        // Applied and book-stored enchantments both go through recolor; each looks for its own
        // lines.
        recolor(stack.getEnchantments(), lines);
        ItemEnchantments stored = stack.get(DataComponents.STORED_ENCHANTMENTS);
        if (stored != null) recolor(stored, lines);
        // durability is only shown with advanced tooltips (F3+H), so show it for everything breakable otherwise
        if (stack.isDamageableItem() && !advanced) {
            // Remaining uses over the maximum; for example, max 250 with damage 40 shows "210 /
            // 250".
            lines.add(Component.literal("Durability: " + (stack.getMaxDamage() - stack.getDamageValue())
                    + " / " + stack.getMaxDamage()).withStyle(ChatFormatting.GRAY));
        }
        // food values, shown while shift is held
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null && Minecraft.getInstance().hasShiftDown()) {
            // Inserted at index 1, directly under the item name line.
            lines.add(1, Component.literal(String.format(Locale.ROOT, "Hunger +%d \u00b7 Saturation +%.1f",
                    food.nutrition(), food.saturation())).withStyle(ChatFormatting.GOLD));
        }
    }

    /** Max-level enchants gold, under that green; covers both real and book-stored enchants. */
    private static void recolor(ItemEnchantments enchantments, List<Component> lines) {
        if (enchantments.isEmpty()) return;
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
            Holder<Enchantment> holder = entry.getKey();
            int level = entry.getIntValue();
            // Lines are matched by their exact rendered text, so only a line reading exactly like
            // the enchantment's full name is changed.
            String rendered = Enchantment.getFullname(holder, level).getString();
            for (int i = 0; i < lines.size(); i++) {
                if (!lines.get(i).getString().equals(rendered)) continue;
                // A matching curse stops the search without touching the line.
                if (holder.is(EnchantmentTags.CURSE)) break; // curses keep their own style
                // At or above the enchantment's max level the line is gold, below it green; for
                // example, level 5 of a max-5 enchant is gold and level 4 is green.
                ChatFormatting colour = level >= holder.value().getMaxLevel() ? ChatFormatting.GOLD : ChatFormatting.GREEN;
                // The line is replaced by a plain literal of the same text in the new colour, and
                // only the first matching line is changed.
                lines.set(i, Component.literal(rendered).withStyle(colour));
                break;
            }
        }
    }
}
