// Stand-in for the game's PlayerSkin: the textures a player model wears.
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

public record PlayerSkin(Identifier body, boolean slim) {}
