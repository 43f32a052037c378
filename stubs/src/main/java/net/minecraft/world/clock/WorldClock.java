// Stand-in for the game's WorldClock: a kind of clock a level keeps.
package net.minecraft.world.clock;

public record WorldClock(String id) {}
