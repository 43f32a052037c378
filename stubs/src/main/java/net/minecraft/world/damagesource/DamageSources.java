// Stand-in for the game's DamageSources: the ready-made sources the mod asks an entity for.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource magic() { return new DamageSource(DamageTypes.MAGIC, null, null); }

    public DamageSource playerAttack(Player attacker) { return new DamageSource(DamageTypes.PLAYER_ATTACK, attacker, attacker); }
}
