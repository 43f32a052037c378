package zenlero.arena;

/**
 * The beat drill: bots run at you on the beats of a track. Only the type is here so far, for
 * Streaks, which turns its streak effects off while it runs; the drill itself comes with the beat
 * drill's own work.
 */
public abstract class BeatDrill extends Drill {
}
