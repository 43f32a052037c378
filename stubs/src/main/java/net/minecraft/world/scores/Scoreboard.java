// Stand-in for the game's Scoreboard: objectives, the scores of each holder, and which objective
// each display slot ("sidebar", "list") shows.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();
    private final Map<String, Objective> display = new HashMap<>();
    private final Map<Objective, Map<String, Integer>> scores = new HashMap<>();

    public Objective addObjective(String name, Component displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective already exists by that name");
        Objective o = new Objective(name, displayName);
        objectives.put(name, o);
        return o;
    }

    public Objective getObjective(String name) {
        Objective o = objectives.get(name);
        // An unknown name throws here. The game's Scoreboard.getObjective returns null instead.
        if (o == null) throw new IllegalArgumentException("Unknown scoreboard objective '" + name + "'");
        return o;
    }

    public void setDisplayObjective(String slot, Objective objective) {
        if (objective == null) display.remove(slot);
        else display.put(slot, objective);
    }

    public Objective getDisplayObjective(String slot) { return display.get(slot); }

    public void setScore(String holder, Objective objective, int value) {
        scores.computeIfAbsent(objective, o -> new LinkedHashMap<>()).put(holder, value);
    }

    /** Each holder's score, in the order they were first set. */
    public Map<String, Integer> listPlayerScores(Objective objective) {
        return scores.getOrDefault(objective, Map.of());
    }
}
