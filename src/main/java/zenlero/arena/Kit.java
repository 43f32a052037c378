/*
 * Defines the arena loadout and turns it into the display labels, the item stacks handed to
 * players and entities, and the damage numbers used in combat. A Loadout holds material and
 * enchantment choices as plain strings and ints; clean() snaps them to valid values, and yours()
 * and ghosts() normalize the shared Config instance in place before returning it. equip and
 * equipMace turn a loadout into real stacks through weaponStack, gear and enchanted. Enchantment
 * holders are looked up from the level's registry each time, so any equip or damage call needs a
 * live level. afterArmor and protection read back what is worn when damage is resolved.
 */
package zenlero.arena;

import java.util.List;

import zenlero.Config;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.Unit;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

/** The loadout logic: normalizing picks, kit labels, building worn gear, and damage math. */
public final class Kit {
    public static final List<String> ARMORS =
            List.of("none", "leather", "chainmail", "golden", "iron", "diamond", "netherite");
    public static final List<String> SWORDS =
            List.of("wooden", "stone", "copper", "golden", "iron", "diamond", "netherite");
    /**
     * The same list object as SWORDS, so spears offer exactly the sword tiers; clean() validates
     * the shared tier field against SWORDS whichever weapon is active.
     */
    public static final List<String> SPEARS = SWORDS;
    public static final List<String> WEAPONS = List.of("sword", "spear", "mace");
    public static final List<String> MACES = List.of("plain", "density", "breach");
    public static final List<String> PIECES = List.of("helmet", "chestplate", "leggings", "boots");

    /** A picked loadout: an armor material per slot (or "none"), an optional protection level, and
     *  a weapon. */
    public static final class Loadout {
        /** Armor material per slot: "leather" … "netherite", "none" = bare. */
        public String helmet = "none", chestplate = "none", leggings = "none", boots = "none";
        public int protection = 0;          // 0..4, Prot level on every piece
        public String weapon = "sword";     // "sword", "spear", or "mace"
        public String sword = "diamond";    // tier, whichever weapon is active
        public int sharpness = 0;           // 0..5, Sharpness on the weapon
        public int lunge = 0;               // 0..3, Lunge on spears
        public String maceEnchant = "plain"; // "plain", "density", or "breach"
        public int windBurst = 0;           // 0..3, Wind Burst on the mace

        /**
         * Only armor, protection, tier and sharpness are set; weapon stays "sword" and lunge,
         * maceEnchant and windBurst keep their field defaults.
         */
        public static Loadout of(String allPieces, int protection, String tier, int sharpness) {
            Loadout set = new Loadout();
            set.setAll(allPieces);
            set.protection = protection;
            set.sword = tier;
            set.sharpness = sharpness;
            return set;
        }

        public boolean isSpear() { return "spear".equals(weapon); }
        public boolean isMace() { return "mace".equals(weapon); }

        /**
         * Index 0..3 follows PIECES and SLOTS order; any other index falls through to boots, and
         * setPiece behaves the same way.
         */
        public String piece(int i) {
            return i == 0 ? helmet : i == 1 ? chestplate : i == 2 ? leggings : boots;
        }

        public void setPiece(int i, String material) {
            if (i == 0) helmet = material;
            else if (i == 1) chestplate = material;
            else if (i == 2) leggings = material;
            else boots = material;
        }

        public void setAll(String material) {
            for (int i = 0; i < 4; i++) setPiece(i, material);
        }

        /** The material if all four slots match, else null. */
        public String set() {
            String first = helmet;
            // Compares pieces 1..3 against the helmet, so one mismatch returns null; a bare
            // loadout returns "none", which callers treat apart from a real material.
            for (int i = 1; i < 4; i++) if (!piece(i).equals(first)) return null;
            return first;
        }

        /**
         * Every field is copied one by one, so changes to the copy, such as equipMace switching
         * the weapon, leave this loadout untouched.
         */
        public Loadout copy() {
            Loadout copy = new Loadout();
            for (int i = 0; i < 4; i++) copy.setPiece(i, piece(i));
            copy.protection = protection;
            copy.weapon = weapon;
            copy.sword = sword;
            copy.sharpness = sharpness;
            copy.lunge = lunge;
            copy.maceEnchant = maceEnchant;
            copy.windBurst = windBurst;
            return copy;
        }

        /** Snap out-of-range values left behind by an older config to valid choices. Returns this,
         *  so callers can chain: {@code Config.INSTANCE.kitYou.clean()}. */
        public Loadout clean() {
            // Any piece name not in ARMORS becomes bare rather than a default material.
            for (int i = 0; i < 4; i++) if (!ARMORS.contains(piece(i))) setPiece(i, "none");
            if (weapon == null || !WEAPONS.contains(weapon)) weapon = "sword";
            if (sword == null || !SWORDS.contains(sword)) sword = "diamond";
            if (maceEnchant == null || !MACES.contains(maceEnchant)) maceEnchant = "plain";
            // Numbers are clamped rather than reset, so for example protection 7 becomes 4 and
            // sharpness -2 becomes 0.
            protection = Math.max(0, Math.min(4, protection));
            sharpness = Math.max(0, Math.min(5, sharpness));
            lunge = Math.max(0, Math.min(3, lunge));
            windBurst = Math.max(0, Math.min(3, windBurst));
            return this;
        }

        /** Just the weapon: "diamond sword, Sharp III" or "mace, Wind Burst III". */
        public String weaponLabel() {
            // A mace label ignores the sword tier, sharpness and lunge; Density and Breach are
            // shown at the fixed levels weaponStack applies, for example "mace, Breach IV, Wind
            // Burst II".
            if (isMace()) {
                String label = "mace" + switch (maceEnchant) {
                    case "density" -> ", Density V";
                    case "breach" -> ", Breach IV";
                    default -> "";
                };
                if (windBurst > 0) label += ", Wind Burst " + roman(windBurst);
                return label;
            }
            // Example: weapon "spear", sword "golden", sharpness 2, lunge 3 gives "gold spear,
            // Sharp II, Lunge III"; lunge is shown only for spears.
            String label = name(sword) + " " + weapon;
            if (sharpness > 0) label += ", Sharp " + roman(sharpness);
            if (isSpear() && lunge > 0) label += ", Lunge " + roman(lunge);
            return label;
        }

        /** "Leather armor, Prot II · iron sword, Sharp III", "No armor · …", or a mix of pieces. */
        public String label() {
            String fullSet = set();
            String head;
            if ("none".equals(fullSet)) {
                head = "No armor";
            } else if (fullSet != null) {
                head = cap(name(fullSet)) + " armor";
            } else {
                // Mixed armor groups slots by material in ARMORS order, so bare slots come first.
                // Example: iron helmet and chestplate, no leggings, diamond boots gives "No legs,
                // iron helmet/chest, diamond boots".
                StringBuilder mix = new StringBuilder();
                for (String material : ARMORS) {
                    StringBuilder pieces = new StringBuilder();
                    for (int i = 0; i < 4; i++) {
                        if (piece(i).equals(material)) {
                            pieces.append(pieces.isEmpty() ? "" : "/").append(SHORT[i]);
                        }
                    }
                    if (!pieces.isEmpty()) {
                        mix.append(mix.isEmpty() ? "" : ", ")
                                .append(material.equals("none") ? "no " : name(material) + " ")
                                .append(pieces);
                    }
                }
                head = cap(mix.toString());
            }
            // Protection is omitted only when every slot is bare; a mix that includes bare slots
            // still shows it.
            boolean worn = !"none".equals(fullSet);
            return head + (worn && protection > 0 ? ", Prot " + roman(protection) : "")
                    + " · " + weaponLabel();
        }
    }

    /**
     * Short slot names for mixed-armor labels, indexed like piece().
     */
    private static final String[] SHORT = {"helmet", "chest", "legs", "boots"};

    /** Full netherite with Protection IV and a netherite sword with Sharpness V. */
    public static Loadout netherite() {
        return Loadout.of("netherite", 4, "netherite", 5);
    }

    /** Your saved loadout, normalized. */
    public static Loadout yours() {
        Config config = Config.INSTANCE;
        // Creates and stores a default loadout when none is saved, so the config always holds one
        // afterwards.
        if (config.kitYou == null) config.kitYou = new Loadout();
        // clean() edits the config's own object and returns it, so the caller gets the live config
        // instance, not a copy; edits to it change the saved kit.
        return config.kitYou.clean();
    }

    /** The ghosts' loadout (your loadout when same-kit is on or none is saved). */
    public static Loadout ghosts() {
        Config config = Config.INSTANCE;
        // Same-kit mode returns the player's own instance, so both sides share one object.
        if (config.ghostSameKit || config.kitGhost == null) return yours();
        return config.kitGhost.clean();
    }

    /** Armor slots in piece order: helmet, chestplate, leggings, boots. */
    static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
    };

    /** Put the loadout on a player: worn armor, the weapon in the first hotbar slot, a shield and
     *  an axe when shields are on, and XP bottles when that mode is on. */
    static void equip(Player player, Loadout loadout) {
        Level level = player.level();
        for (int i = 0; i < 4; i++) {
            Item piece = armorItem(loadout.piece(i), i);
            player.setItemSlot(SLOTS[i], piece == null
                    ? ItemStack.EMPTY : enchanted(gear(piece, level), level, Enchantments.PROTECTION,
                            loadout.protection));
        }
        Inventory inventory = player.getInventory();
        // Clear the main inventory (hotbar and storage).
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            inventory.setItem(slot, ItemStack.EMPTY);
        }
        inventory.setItem(0, weaponStack(loadout, level));
        inventory.setSelectedSlot(0);
        // Slots used: 0 weapon, 1 axe (only with shields), 8 XP bottles (only in bottle mode); the
        // offhand is always overwritten, with a shield or emptied.
        boolean shields = Arena.shields();
        player.setItemSlot(EquipmentSlot.OFFHAND,
                shields ? gear(Items.SHIELD, level) : ItemStack.EMPTY);
        if (shields) {
            // The axe reuses the weapon tier and Sharpness level, so an "iron" spear comes with an
            // iron axe.
            inventory.setItem(1, enchanted(gear(axeItem(loadout.sword), level), level,
                    Enchantments.SHARPNESS, loadout.sharpness));
        }
        if (ArenaXp.bottles()) {
            inventory.setItem(8, new ItemStack(Items.EXPERIENCE_BOTTLE, ArenaXp.BOTTLES));
        }
    }

    /**
     * Unlike equip, nothing is cleared and armor is left alone; only slots 0, 1 and 2 and the
     * offhand are touched, and 0 and 1 only when their flags are set.
     */
    static void equipMace(Player player, Loadout loadout, boolean equipWeapon, boolean equipAxe,
                          boolean equipShield, int windChargeCount, boolean windChargesInOffhand) {
        Level level = player.level();
        Inventory inventory = player.getInventory();
        if (equipWeapon) {
            // Works on a copy so the given loadout keeps its own weapon choice while slot 0 still
            // gets a mace.
            Loadout maceLoadout = loadout.copy();
            maceLoadout.weapon = "mace";
            inventory.setItem(0, weaponStack(maceLoadout, level));
        }
        if (equipAxe) {
            inventory.setItem(1, enchanted(gear(axeItem(loadout.sword), level), level,
                    Enchantments.SHARPNESS, loadout.sharpness));
        }
        // Wind charges and the shield share the offhand and slot 2; the flag decides which goes where.
        ItemStack windCharges = windChargeCount > 0
                ? new ItemStack(Items.WIND_CHARGE, windChargeCount) : ItemStack.EMPTY;
        ItemStack shield = equipShield ? gear(Items.SHIELD, level) : ItemStack.EMPTY;
        // Both the offhand and slot 2 are always written, so the unused spot is emptied even when
        // no charges or shield are given.
        if (windChargesInOffhand) {
            player.setItemSlot(EquipmentSlot.OFFHAND, windCharges);
            inventory.setItem(2, shield);
        } else {
            inventory.setItem(2, windCharges);
            player.setItemSlot(EquipmentSlot.OFFHAND, shield);
        }
        inventory.setSelectedSlot(0);
    }

    /**
     * enchanted() changes the stack in place, so the ignored return values still take effect. A
     * mace gets Density V or Breach IV plus its Wind Burst level; other weapons get Sharpness, and
     * spears also get Lunge.
     */
    private static ItemStack weaponStack(Loadout loadout, Level level) {
        ItemStack weapon = gear(weaponItem(loadout), level);
        if (loadout.isMace()) {
            switch (loadout.maceEnchant) {
                case "density" -> enchanted(weapon, level, Enchantments.DENSITY, 5);
                case "breach" -> enchanted(weapon, level, Enchantments.BREACH, 4);
                default -> { }
            }
            return enchanted(weapon, level, Enchantments.WIND_BURST, loadout.windBurst);
        }
        enchanted(weapon, level, Enchantments.SHARPNESS, loadout.sharpness);
        return loadout.isSpear() ? enchanted(weapon, level, Enchantments.LUNGE, loadout.lunge) : weapon;
    }

    /** A gear stack: unbreakable normally, or carrying Mending when the XP mode is on. */
    private static ItemStack gear(Item item, Level level) {
        if (!ArenaXp.on()) return item(item);
        ItemStack stack = new ItemStack(item);
        stack.enchant(enchantment(level, Enchantments.MENDING), 1);
        return stack;
    }

    /** Put a loadout's armor, unenchanted, on any entity. */
    public static void wear(LivingEntity body, Loadout set) {
        // Stacks here are plain: no Protection, no unbreakable flag and no Mending.
        for (int i = 0; i < 4; i++) {
            Item piece = armorItem(set.piece(i), i);
            body.setItemSlot(SLOTS[i], piece == null ? ItemStack.EMPTY : new ItemStack(piece));
        }
    }

    // ---- item maps ----

    /** Any loadout's weapon as a plain stack. */
    public static ItemStack shownWeapon(Loadout set) {
        return new ItemStack(weaponItem(set));
    }

    /** The loadout's weapon item. */
    public static Item weaponItem(Loadout set) {
        // A mace ignores the tier; spears and swords take it from the shared sword field.
        return set.isMace() ? Items.MACE : set.isSpear() ? spearItem(set.sword) : swordItem(set.sword);
    }

    /**
     * Returns null for "none" or any unknown material, which callers turn into an empty slot;
     * otherwise slot picks the piece in helmet, chestplate, leggings, boots order.
     */
    private static Item armorItem(String material, int slot) {
        Item[] row = switch (material) {
            case "leather" -> new Item[] {Items.LEATHER_HELMET, Items.LEATHER_CHESTPLATE,
                    Items.LEATHER_LEGGINGS, Items.LEATHER_BOOTS};
            case "chainmail" -> new Item[] {Items.CHAINMAIL_HELMET, Items.CHAINMAIL_CHESTPLATE,
                    Items.CHAINMAIL_LEGGINGS, Items.CHAINMAIL_BOOTS};
            case "golden" -> new Item[] {Items.GOLDEN_HELMET, Items.GOLDEN_CHESTPLATE,
                    Items.GOLDEN_LEGGINGS, Items.GOLDEN_BOOTS};
            case "iron" -> new Item[] {Items.IRON_HELMET, Items.IRON_CHESTPLATE,
                    Items.IRON_LEGGINGS, Items.IRON_BOOTS};
            case "diamond" -> new Item[] {Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE,
                    Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS};
            case "netherite" -> new Item[] {Items.NETHERITE_HELMET, Items.NETHERITE_CHESTPLATE,
                    Items.NETHERITE_LEGGINGS, Items.NETHERITE_BOOTS};
            default -> null;
        };
        return row == null ? null : row[slot];
    }

    /**
     * Unknown tiers fall back to diamond, the same default clean() uses; the spear and axe maps do
     * the same.
     */
    private static Item swordItem(String material) {
        return switch (material) {
            case "wooden" -> Items.WOODEN_SWORD;
            case "stone" -> Items.STONE_SWORD;
            case "copper" -> Items.COPPER_SWORD;
            case "golden" -> Items.GOLDEN_SWORD;
            case "iron" -> Items.IRON_SWORD;
            case "netherite" -> Items.NETHERITE_SWORD;
            default -> Items.DIAMOND_SWORD;
        };
    }

    private static Item spearItem(String material) {
        return switch (material) {
            case "wooden" -> Items.WOODEN_SPEAR;
            case "stone" -> Items.STONE_SPEAR;
            case "copper" -> Items.COPPER_SPEAR;
            case "golden" -> Items.GOLDEN_SPEAR;
            case "iron" -> Items.IRON_SPEAR;
            case "netherite" -> Items.NETHERITE_SPEAR;
            default -> Items.DIAMOND_SPEAR;
        };
    }

    private static Item axeItem(String material) {
        return switch (material) {
            case "wooden" -> Items.WOODEN_AXE;
            case "stone" -> Items.STONE_AXE;
            case "copper" -> Items.COPPER_AXE;
            case "golden" -> Items.GOLDEN_AXE;
            case "iron" -> Items.IRON_AXE;
            case "netherite" -> Items.NETHERITE_AXE;
            default -> Items.DIAMOND_AXE;
        };
    }

    /** An unbreakable stack. */
    static ItemStack item(Item item) {
        ItemStack stack = new ItemStack(item);
        // The UNBREAKABLE data component stops the stack from losing durability.
        stack.set(DataComponents.UNBREAKABLE, Unit.INSTANCE);
        return stack;
    }

    private static ItemStack enchanted(ItemStack stack, Level level,
                                       ResourceKey<Enchantment> which, int enchantmentLevel) {
        // A level of 0 or below leaves the stack unchanged, which is how unchosen enchantments are
        // skipped.
        if (enchantmentLevel > 0) {
            stack.enchant(enchantment(level, which), enchantmentLevel);
        }
        return stack;
    }

    private static Holder<Enchantment> enchantment(Level level, ResourceKey<Enchantment> which) {
        // Throws if the level's enchantment registry has no entry for the key.
        return level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(which);
    }

    /** Sharpness' added damage: 0.5 per level plus 0.5. */
    public static float sharpnessBonus(LivingEntity entity, ItemStack stack) {
        int level = enchantLevel(entity, stack, Enchantments.SHARPNESS);
        // Example: level 1 adds 1.0 and level 5 adds 3.0; no Sharpness adds nothing.
        return level <= 0 ? 0 : 0.5f * level + 0.5f;
    }

    static int enchantLevel(LivingEntity entity, ItemStack stack,
                                    ResourceKey<Enchantment> which) {
        // A null or empty stack counts as level 0, which covers damage sources with no weapon.
        if (stack == null || stack.isEmpty()) return 0;
        return EnchantmentHelper.getItemEnchantmentLevel(
                enchantment(entity.level(), which), stack);
    }

    public static int densityLevel(LivingEntity attacker, ItemStack stack) {
        return enchantLevel(attacker, stack, Enchantments.DENSITY);
    }

    public static int windBurstLevel(LivingEntity attacker, ItemStack stack) {
        return enchantLevel(attacker, stack, Enchantments.WIND_BURST);
    }

    /** Damage left after the victim's armor and toughness, with Breach on the source's weapon
     *  lowering the reduction; armor-bypassing damage passes through unchanged. */
    static float afterArmor(LivingEntity victim, float dmg, DamageSource source) {
        // Example: armor 20, toughness 8, damage 10: divisor 2 + 8/4 = 4, effective armor clamp(20
        // - 2.5, 4, 20) = 17.5, reduction 0.7, result 3.0. Breach IV lowers the reduction to 0.1,
        // giving 9.0.
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) return dmg;
        float a = victim.getArmorValue();
        float t = (float) victim.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        // Effective armor never falls below a fifth of the raw armor and never goes above 20, so
        // the reduction stays between 0 and 0.8 before Breach.
        float eff = Mth.clamp(a - dmg / (2 + t / 4), a * 0.2f, 20);
        float r = eff / 25;
        int breach = enchantLevel(victim, source.getWeaponItem(), Enchantments.BREACH);
        // Breach takes away 0.15 of reduction per level, floored at zero, so high Breach against
        // light armor lets the full damage through.
        if (breach > 0) r = Mth.clamp(r - 0.15f * breach, 0, 1);
        return dmg * (1 - r);
    }

    /** Total Protection levels worn. */
    static int protection(LivingEntity defender) {
        // Sums over the four armor slots only; a full Protection IV set gives 16.
        Holder<Enchantment> which = enchantment(defender.level(), Enchantments.PROTECTION);
        int total = 0;
        for (EquipmentSlot slot : SLOTS) {
            total += EnchantmentHelper.getItemEnchantmentLevel(which, defender.getItemBySlot(slot));
        }
        return total;
    }

    static String name(String id) {
        // Only "golden" is renamed, to "gold"; other ids are used as they are.
        return id.equals("golden") ? "gold" : id;
    }

    static String cap(String text) {
        // Upper-cases only the first character and returns an empty string unchanged.
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static String roman(int level) {
        // Levels 1 to 5 become numerals; anything else, such as 0 or 6, is written as a plain
        // number.
        return switch (level) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> String.valueOf(level);
        };
    }

    /** "you …; ghost …", or "… (both)" when they match, followed by the XP mode note. */
    public static String labels(Loadout you, Loadout ghost) {
        String yourLabel = you.label();
        String ghostLabel = ghost.label();
        // The mode note reads the current ArenaXp settings at call time, not anything stored in
        // the loadouts.
        String xp = !ArenaXp.on() ? ""
                : ArenaXp.kills() ? " · gear wears, Mending, XP from kills" : " · gear wears, Mending, 64 XP bottles";
        // Matching compares label text, so loadouts that differ only in fields the label leaves
        // out, such as the tier while a mace is active, are shown as "(both)".
        return (yourLabel.equals(ghostLabel) ? yourLabel + " (both)" : "you " + yourLabel + "; ghost " + ghostLabel) + xp;
    }

    public static String materialName(String material) {
        // Example: "golden" becomes "Gold" and "none" becomes "None".
        return material.equals("none") ? "None" : cap(name(material));
    }
}
