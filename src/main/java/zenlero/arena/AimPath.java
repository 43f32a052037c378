package zenlero.arena;

import net.minecraft.world.entity.player.Player;

/** How the ghost moves during an {@link AimDrill}. */
interface AimPath {
    /** Called when the drill starts. */
    void start(Player player, ArenaGhost ghost);
    /** Moves the ghost for this tick. */
    void move(Player player, ArenaGhost ghost);
    /** Puts the ghost at its first position. */
    void place(ArenaGhost ghost);
    /** Called after a hit; does nothing by default. */
    default void onHit() {}
}
