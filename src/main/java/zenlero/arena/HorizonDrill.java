/*
 * Horizon drill: a GhostPath that is not laggy, keeps a radius of 3.0 to 3.6, runs at 0.8 speed
 * and jumps 1.6 blocks both moves and places the ghost, after start seeds it from the ghost's
 * position. Each tick perTick measures how far above or below the ghost the crosshair ray sits,
 * and rows shows that. onHit adds up reach and aim loss and scores by the square of reach over
 * range minus the aim cost, and score() takes 25 off for each missed click; summary and tips use
 * the per-hit averages.
 */
package zenlero.arena;

import java.util.List;
import java.util.Locale;

import zenlero.Fight;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// keep the crosshair on the horizon: the ghost circles near the edge of
// reach and jumps; hits score by reach, minus what the aim cost
public final class HorizonDrill extends Drill {
    private final GhostPath path = new GhostPath(random, false, 3.0, 3.6, 0.80, 1.6);

    // measured on real hits
    double reachSum;
    double aimLossSum;    // summed aim loss in blocks
    double offsetNow;     // signed: + above the horizon, - below it
    int edgeHits;         // hits from 90%+ of the reach limit

    @Override
    public String name() {
        return "Horizon drill";
    }

    @Override
    public String id() {
        return "horizon";
    }

    @Override
    public Ghost ghost() {
        return Ghost.PATH;
    }

    @Override
    public String intro() {
        return "Horizon drill: the ghost stays near the edge of your reach and jumps a lot. "
                + "Keep your crosshair on the horizon ring and hit from as far as you can.";
    }

    @Override
    void start(Player player, ArenaGhost ghost) {
        super.start(player, ghost);
        // Seeds the path's angle and radius from where the ghost stands, so it circles from there
        // instead of snapping.
        path.start(player, ghost);
    }

    @Override
    protected void resetRound() {
        // offsetNow needs no reset because perTick recomputes it every tick.
        aimLossSum = 0;
        reachSum = 0;
        edgeHits = 0;
    }

    @Override
    void moveGhost(Player player, ArenaGhost ghost) {
        path.move(player, ghost);
    }

    @Override
    void placeGhost(ArenaGhost ghost) {
        path.place(ghost);
    }

    @Override
    protected void perTick(Player player, ArenaGhost ghost) {
        // how far off the horizon the crosshair is at the ghost's distance, shown in the rows
        Vec3 eye = player.getEyePosition();
        AABB box = ghost.getBoundingBox();
        Vec3 look = player.getViewVector(1);
        double flat = Math.sqrt(Mth.square(box.getCenter().x - eye.x) + Mth.square(box.getCenter().z - eye.z));
        // Extends the look ray to the ghost's flat distance by its slope; the 0.05 floor keeps a
        // near-vertical look from dividing by almost zero. With eye y 65, a slope of -0.1 and flat
        // 3, the horizon is 64.7.
        double horizon = eye.y + look.y / Math.max(0.05, Math.sqrt(look.x * look.x + look.z * look.z)) * flat;
        // The eye height is clamped into the ghost's box, so a jumping ghost whose box starts
        // above the eye is measured from its bottom. With eye 65 and box 64 to 65.8, horizon 64.7
        // gives -0.3, shown as "0.30 below it".
        offsetNow = horizon - Mth.clamp(eye.y, box.minY, box.maxY);
    }

    @Override
    void onHit(Fight.Swing swing, boolean landed) {
        super.onHit(swing, landed);
        if (swing == null) {
            return;
        }
        reachSum += swing.reach();
        aimLossSum += swing.aimLoss();
        // The range is floored at 0.1 to avoid dividing by zero.
        double farness = swing.reach() / Math.max(0.1, swing.range());
        if (farness >= 0.9) {
            edgeHits++;
        }
        // farther hits score more, aim loss costs points
        int score = (int) Math.round(100 * farness * farness - swing.aimLoss() * 200);
        verdict(String.format(Locale.ROOT, "Hit from %.2f, %.2f lost to aim", swing.reach(), swing.aimLoss()),
                swing.aimLoss() < 0.05 && farness >= 0.9 ? 0xFF55FF55
                        : swing.aimLoss() < 0.15 ? 0xFFFFFF55 : 0xFFFF5555, score);
    }

    @Override
    public int score() {
        // each miss costs 25
        return Math.max(0, points - (clicks - hits) * 25);
    }

    @Override
    public List<Row> rows() {
        double offset = offsetNow;
        // Within 0.15 blocks is green, under 0.4 is yellow, otherwise red.
        int inZone = Math.abs(offset) < 0.15 ? 0xFF55FF55 : Math.abs(offset) < 0.4 ? 0xFFFFFF55 : 0xFFFF5555;
        String where = Math.abs(offset) < 0.15
                ? "on the horizon"
                : offset > 0
                        ? String.format(Locale.ROOT, "%.2f above it", offset)
                        : String.format(Locale.ROOT, "%.2f below it", -offset);
        return List.of(
                new Row("Crosshair: " + where, (float) Math.max(0, 1 - Math.abs(offset)), inZone),
                new Row(String.format(Locale.ROOT, "Hits %d/%d · avg reach %.2f · aim cost %.2f · edge hits %d",
                        hits, clicks, hits == 0 ? 0 : reachSum / hits,
                        hits == 0 ? 0 : aimLossSum / hits, edgeHits), 0xFFFFFFFF));
    }

    @Override
    public String hint() {
        return "farther = more points · aim cost and misses lose points";
    }

    @Override
    protected String summary() {
        return String.format(Locale.ROOT,
                "hits %d/%d · avg reach %.2f · %.2f lost to aim per hit · %d from 90%%+ of your reach",
                hits, clicks, hits == 0 ? 0 : reachSum / hits, hits == 0 ? 0 : aimLossSum / hits, edgeHits);
    }

    @Override
    protected List<String> tips() {
        List<String> list = list();
        if (hits == 0) {
            list.add("No hits this round. Wait for the ring to turn green, then click with the crosshair on it.");
            return list;
        }
        // The hits == 0 return above keeps these divisions safe.
        double aimCost = aimLossSum / hits;
        double avgReach = reachSum / hits;
        if (aimCost > 0.1) {
            list.add(String.format(Locale.ROOT,
                    "Aiming off the horizon cost %.2f blocks per hit. When they jump, raise your aim with them: the ring moves up.",
                    aimCost));
        }
        if (avgReach < 2.7) {
            list.add("Your hits were from close in. Start the swing as soon as the ring turns green, not when they're in your face.");
        }
        if (clicks - hits >= 4) {
            list.add((clicks - hits) + " clicks missed. A red ring means out of reach: wait for green.");
        }
        if (aimCost <= 0.05 && avgReach >= 2.8 && hits >= 5) {
            list.add("Sharp horizon control. Try a harder difficulty: faster and more jumps.");
        }
        return list;
    }
}
