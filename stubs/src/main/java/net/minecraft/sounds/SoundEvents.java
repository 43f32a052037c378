// Stand-in for the game's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Sound constants built without a registry; the game registers each one in the sound event
 * registry.
 */
public final class SoundEvents {
    public static final SoundEvent MACE_SMASH_GROUND_HEAVY = of("item.mace.smash_ground_heavy");
    public static final SoundEvent MACE_SMASH_GROUND = of("item.mace.smash_ground");
    public static final SoundEvent MACE_SMASH_AIR = of("item.mace.smash_air");
    public static final Holder<SoundEvent> LUNGE_1 = holder("item.spear.lunge_1");
    public static final Holder<SoundEvent> LUNGE_2 = holder("item.spear.lunge_2");
    public static final Holder<SoundEvent> LUNGE_3 = holder("item.spear.lunge_3");
    public static final Holder<SoundEvent> ITEM_BREAK = holder("entity.item.break");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = of("entity.experience_orb.pickup");
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = holder("block.note_block.hat");
    public static final SoundEvent PLAYER_LEVELUP = of("entity.player.levelup");
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = holder("ui.button.click");
    public static final Holder<SoundEvent> SHIELD_BREAK = holder("item.shield.break");

    private SoundEvents() {
    }

    private static SoundEvent of(String name) {
        return new SoundEvent(Identifier.withDefaultNamespace(name));
    }

    private static Holder<SoundEvent> holder(String name) {
        return new Holder.Reference<>(ResourceKey.create("sound_event", name), of(name));
    }
}
