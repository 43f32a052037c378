// Stand-in for the game's Enchantment: its name and top level.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;

public record Enchantment(String name, int maxLevel) {
    public int getMaxLevel() { return maxLevel; }

    /** "Sharpness V" and the like. */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        String[] roman = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        String name = enchantment.value().name();
        return Component.literal(enchantment.value().maxLevel() == 1 && level == 1 ? name
                : name + " " + (level < roman.length ? roman[level] : String.valueOf(level)));
    }
}
