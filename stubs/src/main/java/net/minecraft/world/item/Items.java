// Stand-in for the game's item registry constants.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.item.component.PiercingWeapon;
import net.minecraft.world.item.component.UseEffects;
import net.minecraft.world.item.component.Weapon;

/**
 * Builds the items the mod uses as constants, with armor, weapons and spears made through helpers,
 * each carrying only the components given here.
 */
public final class Items {
    public static final Item AIR = new Item("minecraft:air", 64, 0, DataComponentMap.EMPTY);
    public static final Item WIND_CHARGE = new Item("minecraft:wind_charge", 64, 0, DataComponentMap.EMPTY);

    public static final Item LEATHER_HELMET = armor("minecraft:leather_helmet", 55, 1, 0);
    public static final Item LEATHER_CHESTPLATE = armor("minecraft:leather_chestplate", 80, 3, 0);
    public static final Item LEATHER_LEGGINGS = armor("minecraft:leather_leggings", 75, 2, 0);
    public static final Item LEATHER_BOOTS = armor("minecraft:leather_boots", 65, 1, 0);
    public static final Item CHAINMAIL_HELMET = armor("minecraft:chainmail_helmet", 165, 2, 0);
    public static final Item CHAINMAIL_CHESTPLATE = armor("minecraft:chainmail_chestplate", 240, 5, 0);
    public static final Item CHAINMAIL_LEGGINGS = armor("minecraft:chainmail_leggings", 225, 4, 0);
    public static final Item CHAINMAIL_BOOTS = armor("minecraft:chainmail_boots", 195, 1, 0);
    public static final Item GOLDEN_HELMET = armor("minecraft:golden_helmet", 77, 2, 0);
    public static final Item GOLDEN_CHESTPLATE = armor("minecraft:golden_chestplate", 112, 5, 0);
    public static final Item GOLDEN_LEGGINGS = armor("minecraft:golden_leggings", 105, 3, 0);
    public static final Item GOLDEN_BOOTS = armor("minecraft:golden_boots", 91, 1, 0);
    public static final Item IRON_HELMET = armor("minecraft:iron_helmet", 165, 2, 0);
    public static final Item IRON_CHESTPLATE = armor("minecraft:iron_chestplate", 240, 6, 0);
    public static final Item IRON_LEGGINGS = armor("minecraft:iron_leggings", 225, 5, 0);
    public static final Item IRON_BOOTS = armor("minecraft:iron_boots", 195, 2, 0);
    public static final Item DIAMOND_HELMET = armor("minecraft:diamond_helmet", 363, 3, 2);
    public static final Item DIAMOND_CHESTPLATE = armor("minecraft:diamond_chestplate", 528, 8, 2);
    public static final Item DIAMOND_LEGGINGS = armor("minecraft:diamond_leggings", 495, 6, 2);
    public static final Item DIAMOND_BOOTS = armor("minecraft:diamond_boots", 429, 3, 2);
    public static final Item NETHERITE_HELMET = armor("minecraft:netherite_helmet", 407, 3, 3);
    public static final Item NETHERITE_CHESTPLATE = armor("minecraft:netherite_chestplate", 592, 8, 3);
    public static final Item NETHERITE_LEGGINGS = armor("minecraft:netherite_leggings", 555, 6, 3);
    public static final Item NETHERITE_BOOTS = armor("minecraft:netherite_boots", 481, 3, 3);
    public static final Item WOODEN_SWORD = weapon("minecraft:wooden_sword", 59, 4, 1.6, 1);
    public static final Item STONE_SWORD = weapon("minecraft:stone_sword", 131, 5, 1.6, 1);
    public static final Item COPPER_SWORD = weapon("minecraft:copper_sword", 190, 5, 1.6, 1);
    public static final Item GOLDEN_SWORD = weapon("minecraft:golden_sword", 32, 4, 1.6, 1);
    public static final Item IRON_SWORD = weapon("minecraft:iron_sword", 250, 6, 1.6, 1);
    public static final Item DIAMOND_SWORD = weapon("minecraft:diamond_sword", 1561, 7, 1.6, 1);
    public static final Item NETHERITE_SWORD = weapon("minecraft:netherite_sword", 2031, 8, 1.6, 1);
    public static final Item WOODEN_AXE = weapon("minecraft:wooden_axe", 59, 7, 0.8, 2);
    public static final Item STONE_AXE = weapon("minecraft:stone_axe", 131, 9, 0.8, 2);
    public static final Item COPPER_AXE = weapon("minecraft:copper_axe", 190, 9, 0.8, 2);
    public static final Item GOLDEN_AXE = weapon("minecraft:golden_axe", 32, 7, 1.0, 2);
    public static final Item IRON_AXE = weapon("minecraft:iron_axe", 250, 9, 0.9, 2);
    public static final Item DIAMOND_AXE = weapon("minecraft:diamond_axe", 1561, 9, 1.0, 2);
    public static final Item NETHERITE_AXE = weapon("minecraft:netherite_axe", 2031, 10, 1.0, 2);
    public static final Item WOODEN_SPEAR = spear("minecraft:wooden_spear", 59, 2);
    public static final Item STONE_SPEAR = spear("minecraft:stone_spear", 131, 3);
    public static final Item COPPER_SPEAR = spear("minecraft:copper_spear", 190, 3);
    public static final Item GOLDEN_SPEAR = spear("minecraft:golden_spear", 32, 2);
    public static final Item IRON_SPEAR = spear("minecraft:iron_spear", 250, 4);
    public static final Item DIAMOND_SPEAR = spear("minecraft:diamond_spear", 1561, 5);
    public static final Item NETHERITE_SPEAR = spear("minecraft:netherite_spear", 2031, 6);
    public static final Item MACE = new MaceItem("minecraft:mace", new DataComponentMap(Map.of(DataComponents.MAX_DAMAGE, 500,
            DataComponents.WEAPON, new Weapon(1, 0), DataComponents.ATTRIBUTE_MODIFIERS, attack(6, 0.6))));
    public static final Item SHIELD = new Item("minecraft:shield", 1, 72000, new DataComponentMap(Map.of(DataComponents.MAX_DAMAGE, 336,
            DataComponents.BLOCKS_ATTACKS, new BlocksAttacks(0.25f, 1.0f, Optional.of(net.minecraft.sounds.SoundEvents.SHIELD_BREAK)))));
    public static final Item EXPERIENCE_BOTTLE = new Item("minecraft:experience_bottle", 64, 0, DataComponentMap.EMPTY);
    public static final Item SPLASH_POTION = new Item("minecraft:splash_potion", 1, 0, DataComponentMap.EMPTY);
    /**
     * Has no components here, so a plain potion stack reads NONE in use until potion contents are
     * set, while the game's potion item starts with empty contents and is drunk.
     */
    public static final Item POTION = new Item("minecraft:potion", 1, 32, DataComponentMap.EMPTY);
    /**
     * Eating it gives no effects in this stub, while the game's golden apple adds regeneration and
     * absorption.
     */
    public static final Item GOLDEN_APPLE = new Item("minecraft:golden_apple", 64, 32, new DataComponentMap(Map.of(
            DataComponents.FOOD, new net.minecraft.world.food.FoodProperties(4, 9.6f, true))));
    public static final Item ENDER_PEARL = new Item("minecraft:ender_pearl", 16, 0, DataComponentMap.EMPTY);
    public static final Item ENCHANTED_BOOK = new Item("minecraft:enchanted_book", 1, 0, DataComponentMap.EMPTY);
    public static final Item DIAMOND = new Item("minecraft:diamond", 64, 0, DataComponentMap.EMPTY);
    public static final Item EMERALD = new Item("minecraft:emerald", 64, 0, DataComponentMap.EMPTY);
    public static final Item SADDLE = new Item("minecraft:saddle", 1, 0, DataComponentMap.EMPTY);
    public static final Item SHULKER_BOX = new Item("minecraft:shulker_box", 1, 0, DataComponentMap.EMPTY);

    private Items() {}

    /**
     * Armor gets only armor and toughness, with no slot or equippable part, and the game's
     * netherite pieces also give 0.1 knockback resistance each.
     */
    private static Item armor(String id, int durability, int armor, int toughness) {
        return new Item(id, 1, 0, new DataComponentMap(Map.of(DataComponents.MAX_DAMAGE, durability,
                DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(List.of(
                        new ItemAttributeModifiers.Entry(Attributes.ARMOR, new AttributeModifier(Identifier.parse(id), armor,
                                AttributeModifier.Operation.ADD_VALUE)),
                        new ItemAttributeModifiers.Entry(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(Identifier.parse(id),
                                toughness, AttributeModifier.Operation.ADD_VALUE)))))));
    }

    /** Attack damage in all and attacks a second, as the tooltip shows them. */
    private static ItemAttributeModifiers attack(double damage, double speed) {
        // Both modifiers share one id here, while the game keys them as base_attack_damage and
        // base_attack_speed.
        Identifier base = Identifier.withDefaultNamespace("base_attack");
        return new ItemAttributeModifiers(List.of(
                new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE, new AttributeModifier(base, damage - 1,
                        AttributeModifier.Operation.ADD_VALUE)),
                new ItemAttributeModifiers.Entry(Attributes.ATTACK_SPEED, new AttributeModifier(base, speed - 4,
                        AttributeModifier.Operation.ADD_VALUE))));
    }

    /**
     * Swords and axes get no tool component here, which the game gives them for mining.
     */
    private static Item weapon(String id, int durability, double damage, double speed, int wear) {
        return new Item(id, 1, 0, new DataComponentMap(Map.of(DataComponents.MAX_DAMAGE, durability,
                DataComponents.WEAPON, new Weapon(wear, wear == 2 ? 5 : 0), DataComponents.ATTRIBUTE_MODIFIERS, attack(damage, speed))));
    }

    /** A spear: jabs along its line from 2 to 4.5 blocks, or charges while held. */
    private static Item spear(String id, int durability, double damage) {
        KineticWeapon.Condition knockback = new KineticWeapon.Condition(100, 5.1f, 0f);
        KineticWeapon.Condition hurt = new KineticWeapon.Condition(200, 0f, 4.6f);
        return new Item(id, 1, 72000, new DataComponentMap(Map.of(DataComponents.MAX_DAMAGE, durability,
                DataComponents.WEAPON, new Weapon(1, 0), DataComponents.ATTRIBUTE_MODIFIERS, attack(damage, 1.25),
                DataComponents.ATTACK_RANGE, new AttackRange(2.0f, 4.5f, 2.0f, 6.5f, 0.125f, 0.5f),
                DataComponents.PIERCING_WEAPON, new PiercingWeapon(true, false, Optional.empty(), Optional.empty()),
                DataComponents.KINETIC_WEAPON, new KineticWeapon(10, Optional.of(knockback), Optional.of(hurt), Optional.empty()),
                DataComponents.USE_EFFECTS, new UseEffects(true, 1.0f))));
    }
}
