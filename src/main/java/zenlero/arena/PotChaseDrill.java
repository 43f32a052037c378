package zenlero.arena;

import java.util.List;
import java.util.Locale;

import zenlero.Config;
import zenlero.Dev;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.phys.Vec3;

import org.slf4j.LoggerFactory;

/**
 * Potion chase. A runner laps the track round the spina and you chase it, throwing Splash Harming
 * (slots 1 to 4) and Splash Poison (slots 5 to 7), with your own Speed in slots 8 and 9. Poison
 * stops at half a heart, so Harming has to finish the runner.
 */
public final class PotChaseDrill extends PotDrill {

	public static final List<String> PACES = List.of("walk", "sprint", "jump");

	/** Your Speed: splash or drink, level I or II. */
	public static final List<String> YOUR_SPEEDS = List.of("splash1", "splash2", "drink1", "drink2");

	/** The turning posts' radius and one straight's length. */
	static final double R = 13.0, L = 70.0;

	/** One circuit of the spina: two straights, two half circles of radius {@link #R}. */
	static final double LAP = 2 * L + 2.0 * Math.PI * R;

	/** How far back round the lap from the runner you are put. */
	static final double BEHIND = 8.0;

	/** How far further round the lap the runner steers towards. */
	static final double LOOK_AHEAD = 4.0;

	/** Distance from the runner that counts as within throwing range. */
	static final double IN_RANGE = 9.69;

	/** The runner's health. */
	static final float RUNNER_HEALTH = 20f;

	/** Score for a direct hit. */
	static final int DIRECT = 20;

	/** Score for a close hit. */
	static final int CLOSE_PTS = 10;

	/** Score for a near splash. */
	static final int NEAR = 3;

	/** Score per point of damage dealt. */
	static final int PER_DAMAGE = 2;

	/** Score for the kill. */
	static final int KILL = 100;

	/** Score for each splash that lands Poison. */
	static final int POISONED = 5;

	private ArenaGhost runner;

	private float harmDealt;
	private float poisonDealt;
	private int poisonedTicks;
	private int poisonsLanded;
	private int speedSplashes;
	private int behindMisses;
	private int aheadMisses;

	/** How far from the runner you were across the drill. */
	private int followTicks;
	private int inRangeTicks;
	private double followSum;

	static String pace() {
		// An unknown pace in the config falls back to sprint.
		return PACES.contains(Config.INSTANCE.chasePace) ? Config.INSTANCE.chasePace : "sprint";
	}

	/** Poison level: II if set to 2, else I. */
	static int poison() {
		return Config.INSTANCE.chasePoison == 2 ? 2 : 1;
	}

	/** Speed the runner wears; 0 is a runner on foot. */
	static int botSpeed() {
		// Clamped to 0..2, so a setting out of range never gives a negative level or Speed above
		// II.
		return Math.max(0, Math.min(2, Config.INSTANCE.chaseBotSpeed));
	}

	/** Whether your Speed potions are drunk rather than thrown. */
	static boolean drinkSpeed() {
		return "drink".equals(Config.INSTANCE.chaseYourSpeed);
	}

	/** Your Speed's level: II if set to 2, else I. */
	static int yourSpeed() {
		return Config.INSTANCE.chaseSpeedLevel == 2 ? 2 : 1;
	}

	/** The setting as the menu names it: {@code "splash1"}, {@code "drink2"}, and so on. */
	public static String yourSpeedId() {
		return (drinkSpeed() ? "drink" : "splash") + yourSpeed();
	}

	/** Stores a name produced by {@link #yourSpeedId}. */
	public static void setYourSpeed(String id) {
		// Any id not starting with "drink" stores splash, and any id not ending in "2" stores
		// level 1.
		Config.INSTANCE.chaseYourSpeed = id.startsWith("drink") ? "drink" : "splash";
		Config.INSTANCE.chaseSpeedLevel = id.endsWith("2") ? 2 : 1;
	}

	/** A Your Speed setting's display name, such as "Splash II". */
	public static String yourSpeedName(String id) {
		return (id.startsWith("drink") ? "Drink " : "Splash ") + (id.endsWith("2") ? "II" : "I");
	}

	/** The display name of a pace: "Walk" / "Sprint" / "Sprint-jump". */
	public static String paceName(String pace) {
		return switch (pace) {
			case "walk" -> "Walk";
			case "jump" -> "Sprint-jump";
			default -> "Sprint";
		};
	}

	@Override
	public String name() {
		return "Potion chase";
	}

	@Override
	public String id() {
		return "potchase";
	}

	@Override
	public String mode() {
		return "Harming " + roman(harming()) + ", Poison " + roman(poison()) + ", runner "
				+ paceName(pace()).toLowerCase(Locale.ROOT) + (botSpeed() > 0 ? " Speed " + roman(botSpeed()) : "")
				+ (latency() > 0 ? ", " + latency() + " ms" : "");
	}

	@Override
	public String intro() {
		int level = harming();
		// Arguments follow the placeholders in order. The Harming falloff text has its 4-block
		// entry removed.
		return String.format(Locale.ROOT,
				"Potion chase: the runner laps the circus, round the spina down its middle, at a %s%s; chase it "
						+ "and throw. Hotbar: 1-4 Splash Harming %s (%s), 5-7 Splash Poison %s (%s at full strength, "
						+ "1 damage every %s s, never below half a heart), 8-9 %s of Swiftness %s (Speed %s, +%d%% "
						+ "speed, %s). All refill as you use them. The runner has %d health and comes back ahead of "
						+ "you when it dies.%s",
				paceName(pace()).toLowerCase(Locale.ROOT), botSpeed() > 0 ? " with Speed " + roman(botSpeed()) : "",
				roman(level), PotRangeDrill.falloff(level - 1).replace(", 4 blocks " + ArenaPotions.harmAt(4.0, level - 1), ""),
				roman(poison()), poison() == 2 ? "21.6 s" : "45 s", poison() == 2 ? "0.6" : "1.25",
				drinkSpeed() ? "Potions" : "Splash Potions", roman(yourSpeed()), roman(yourSpeed()), 20 * yourSpeed(),
				drinkSpeed() ? (yourSpeed() == 2 ? "1:30, drunk in 1.6 s" : "3:00, drunk in 1.6 s")
						: (yourSpeed() == 2 ? "1:30 at full strength: throw it at your feet" : "3:00 at full strength: throw it at your feet"),
				(int) RUNNER_HEALTH,
				latency() > 0 ? " Latency " + latency() + " ms: each potion leaves from where you clicked and shows "
						+ "up a round trip later." : "");
	}

	@Override
	ItemStack slotItem(int slot) {
		// Slot indexes are zero-based: 0-3 Harming, 4-6 Poison, and 7 and 8 Speed.
		if (slot < 4) {
			return harmingPot();
		}
		if (slot < 7) {
			return ArenaPotions.splash(poison() == 2 ? Potions.STRONG_POISON : Potions.POISON);
		}
		Holder<Potion> potion = yourSpeed() == 2 ? Potions.STRONG_SWIFTNESS : Potions.SWIFTNESS;
		return drinkSpeed() ? ArenaPotions.drink(potion) : ArenaPotions.splash(potion);
	}

	/** A point's arc length round the lap and its distance out from the track line. */
	static double[] along(double rx, double rz) {
		// This is the inverse of at() for points on the track line. A positive offset is outside
		// the line, away from the spina, and a negative one is inside.
		double z = L / 2;
		if (rz >= -z && rz <= z) {
			return rx >= 0
					? new double[] {rz + z, rx - R} // the near side, heading +z
					: new double[] {L + Math.PI * R + (z - rz), -rx - R}; // the far side, heading -z
		}
		if (rz > z) {
			// Here rz > z, so atan2 lies in (0, π) and the arc spans the +z bend, from L to L +
			// πR.
			return new double[] {L + R * Math.atan2(rz - z, rx), Math.hypot(rx, rz - z) - R};
		}
		// Here atan2 lies in (-π, 0). Adding π maps the -z bend onto the last πR of the lap, which
		// ends at LAP where the near side begins again.
		return new double[] {2 * L + Math.PI * R + R * (Math.atan2(rz + z, rx) + Math.PI),
				Math.hypot(rx, rz + z) - R};
	}

	/** The lap at an arc length: point, then the heading (dx, dz) a runner has moving that way. */
	static double[] at(double arc) {
		// Wraps any arc, negative ones included, into [0, LAP). LAP is about 221.7, so an arc of
		// -8 becomes about 213.7.
		double a = ((arc % LAP) + LAP) % LAP;
		double z = L / 2;
		if (a < L) {
			return new double[] {R, -z + a, 0, 1}; // along the near side, towards the +z end
		}
		if (a < L + Math.PI * R) { // round the turning post at +z
			double t = (a - L) / R;
			// At t = 0 this gives (R, z) heading +z, and at t = π it gives (-R, z) heading -z, so
			// the bend joins both straights without a jump.
			return new double[] {R * Math.cos(t), z + R * Math.sin(t), -Math.sin(t), Math.cos(t)};
		}
		if (a < 2 * L + Math.PI * R) {
			return new double[] {-R, z - (a - L - Math.PI * R), 0, -1}; // along the far side
		}
		double t = -Math.PI + (a - 2 * L - Math.PI * R) / R; // round the turning post at -z
		return new double[] {R * Math.cos(t), -z + R * Math.sin(t), -Math.sin(t), Math.cos(t)};
	}

	/** The height runner and player are put at on the track. */
	static double top() {
		return Arena.FLOOR_Y;
	}

	@Override
	void setUp(Player player) {
		// Every per-drill tally is zeroed here, so a new counter needs resetting here too.
		poisonDealt = 0;
		harmDealt = 0;
		inRangeTicks = 0;
		followTicks = 0;
		behindMisses = 0;
		aheadMisses = 0;
		speedSplashes = 0;
		poisonsLanded = 0;
		poisonedTicks = 0;
		followSum = 0;
		// The runner has to exist before backToMark, which places the player relative to it.
		runner = spawnRunner(random.nextDouble() * LAP);
		backToMark(player);
	}

	/** Puts the player {@link #BEHIND} blocks back round the lap from the runner. */
	@Override
	void backToMark(Player player) {
		// With no runner the mark is 8 blocks back from arc 0, which wraps round to the end of the
		// lap.
		double[] here = at((runner == null ? 0 : along(runner.getX(), runner.getZ())[0]) - BEHIND);
		// Minecraft yaw 0 faces +z. Subtracting 90 from the heading's angle turns heading (0, 1)
		// into yaw 0 and (1, 0) into yaw -90.
		player.snapTo(here[0], top(), here[1], (float) Math.toDegrees(Math.atan2(here[3], here[2])) - 90, 0);
		player.setDeltaMovement(0, 0, 0);
		player.resetFallDistance();
	}

	private ArenaGhost spawnRunner(double arc) {
		double[] here = at(arc);
		ArenaGhost ghost = spawnBot("Runner", new Vec3(here[0], top(), here[1]),
				(float) Math.toDegrees(Math.atan2(here[3], here[2])) - 90, RUNNER_HEALTH);
		slots.put(ghost, 0);
		if (botSpeed() > 0) {
			// 72000 ticks is an hour at 20 ticks a second. The amplifier is one below the setting,
			// so 1 gives Speed I.
			ArenaPotions.add(ghost, MobEffects.SPEED, 72000, botSpeed() - 1);
		}
		return ghost;
	}

	@Override
	void respawn(int slot) {
		// A fresh runner 15 to 60 blocks ahead of you round the lap.
		double arc = (you == null ? 0 : along(you.getX(), you.getZ())[0]) + 15 + random.nextDouble() * 45;
		runner = spawnRunner(arc);
	}

	@Override
	void steer(ArenaGhost bot) {
		// Faces a point further round the lap, so it follows the track round the bends.
		double[] ahead = at(along(bot.getX(), bot.getZ())[0] + LOOK_AHEAD);
		face(bot, ahead[0], ahead[1]);
		bot.xxa = 0;
		bot.zza = 1;
		bot.setSprinting(!"walk".equals(pace()));
		// The sprint-jump pace jumps whenever it is on the ground.
		bot.setJumping("jump".equals(pace()) && bot.onGround());
	}

	@Override
	void dealt(ArenaGhost victim, boolean poison, float amount) {
		if (poison) {
			poisonDealt += amount;
		} else {
			harmDealt += amount;
		}
		// Rounded per hit, so 1.25 poison damage scores round(2.5) = 3 and 0.5 scores 1.
		points += Math.round(PER_DAMAGE * amount);
	}

	@Override
	void killed(ArenaGhost victim, Vec3 thrownFrom) {
		if (victim == runner) {
			// Cleared so that tickMore skips the dead runner until respawn sets a new one.
			runner = null;
		}
		verdict("Killed the runner" + (thrownFrom == null ? "" : " from " + blocks(flat(thrownFrom, victim)) + " blocks"),
				-11141291, KILL);
		level.playLocalSound(you.getX(), you.getY(), you.getZ(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS,
				0.6f, 1.2f, false);
	}

	/**
	 * Where a landing fell against the runner's last move: ahead of it, behind it or to the side.
	 */
	private static String runWay(ArenaPotions.Landing landing, ArenaGhost bot) {
		Vec3 ran = bot.lastMove;
		// This is the horizontal distance moved last tick. Below 0.02 blocks the heading is too
		// unsteady to tell ahead from side.
		double moved = Math.hypot(ran.x, ran.z);
		if (moved < 0.02) {
			return way(landing, bot); // barely moving: no heading to judge by
		}
		double dx = landing.at().x - bot.getX(), dz = landing.at().z - bot.getZ();
		// ahead is the landing's offset along the run direction, and tangent is its offset across
		// it. Moving +x, a landing 2 ahead and 1 across gives ahead 2, tangent 1.
		double ahead = (dx * ran.x + dz * ran.z) / moved;
		double tangent = (dx * -ran.z + dz * ran.x) / moved;
		// The side wins when the landing is more than 45 degrees off the heading.
		if (Math.abs(tangent) > Math.abs(ahead)) {
			return "to the side of it";
		}
		return ahead < 0 ? "behind it" : "ahead of it";
	}

	@Override
	void judged(ArenaPotions.Landing landing, Verdict verdict) {
		PotionContents contents = landing.potion().get(DataComponents.POTION_CONTENTS);
		boolean speed = contents != null && contents.potion().isPresent()
				&& (contents.is(Potions.SWIFTNESS) || contents.is(Potions.STRONG_SWIFTNESS)
				|| contents.is(Potions.LONG_SWIFTNESS));
		// Speed splashes return before count(), so they never enter the direct, close, near or
		// miss tallies.
		if (speed) {
			speedSplashes++;
			for (ArenaPotions.Splash hit : landing.reached()) {
				if (hit.who() == you) {
					int secs = Math.round(ArenaPotions.ticksLeft(you, MobEffects.SPEED) / 20f);
					verdict(String.format(Locale.ROOT, "Speed %s on you: %d s (%d%%)",
									roman(yourSpeed()), secs, pct(hit.strength())),
							hit.strength() >= 0.8f ? -11141291 : -171, 0);
					// Only the first splash that reaches you is reported.
					return;
				}
			}
			verdict("Your Speed splash missed you: throw it straight down", -171, 0);
			return;
		}
		boolean poison = contents != null && (contents.is(Potions.POISON) || contents.is(Potions.STRONG_POISON)
				|| contents.is(Potions.LONG_POISON));
		// With no runner near, aside is empty and the landing counts as wide.
		String aside = verdict.bot() == null ? "" : runWay(landing, verdict.bot());
		// Counted as short, long or wide by where it fell against the runner's heading.
		count(new Verdict(verdict.kind(), verdict.bot(), verdict.off(),
				aside.startsWith("behind") ? "short" : aside.startsWith("ahead") ? "long" : "wide"));
		float dealt = 0;
		float remaining = 0;
		// If the runner appears more than once in reached(), the last entry wins.
		for (ArenaPotions.Splash hit : landing.reached()) {
			if (hit.who() == verdict.bot()) {
				dealt = hit.harm();
				remaining = hit.strength();
			}
		}
		String outcome = poison
				? (remaining > 0 ? String.format(Locale.ROOT, "poisoned %d s",
				Math.round(ArenaPotions.ticksLeft(verdict.bot(), MobEffects.POISON) / 20f)) : "no poison")
				: (dealt == (int) dealt ? String.valueOf((int) dealt) : String.valueOf(dealt)) + " damage";
		// The poison bonus needs the splash to reach the runner with some strength and to be
		// graded better than a miss.
		if (poison && remaining > 0 && verdict.kind() != Kind.MISS) {
			poisonsLanded++;
			points += POISONED;
		}
		switch (verdict.kind()) {
			case DIRECT -> verdict("Direct hit: " + outcome, -11141291, DIRECT);
			case CLOSE -> verdict("Close hit, " + blocks(verdict.off()) + " off: " + outcome, -11141291, CLOSE_PTS);
			case NEAR -> verdict("Splash " + blocks(verdict.off()) + " " + aside + ": " + outcome, -171, NEAR);
			case MISS -> {
				if (aside.startsWith("behind")) {
					behindMisses++;
				} else if (aside.startsWith("ahead")) {
					aheadMisses++;
				}
				verdict(verdict.bot() == null ? "Miss: no runner near" : "Miss: " + blocks(verdict.off())
						+ " blocks " + aside, -43691, 0);
			}
		}
	}

	/**
	 * Logs where the player or runner left the track and the runner's mean pace every hundred
	 * ticks; on with the {@code zenlero.potLog} dev flag.
	 */
	private static final boolean LOG = Dev.flag("zenlero.potLog");
	private Vec3 logLast;
	private double logPath;
	private int logTicks;

	@Override
	void tickMore(Player player) {
		// The player is checked and put back even when there is no runner, in which case
		// backToMark uses arc 0.
		if (!onTrack(player)) {
			if (LOG) {
				LoggerFactory.getLogger("zenlero").info("[ZenleRo] you were off the track at {}", player.position());
			}
			backToMark(player);
		}
		if (runner == null || !runner.isAlive()) {
			// Cleared so a new runner's first logged tick doesn't count the jump from the old
			// runner's position as path.
			logLast = null;
			return;
		}
		if (!onTrack(runner)) {
			// Put it back on the track line with no motion.
			if (LOG) {
				LoggerFactory.getLogger("zenlero").info("[ZenleRo] runner was off the track at {} ({}, Speed {})",
						runner.position(), pace(), botSpeed());
			}
			// Snaps to the track-line point at the same arc, dropping the sideways offset that
			// along() measured.
			double[] on = at(along(runner.getX(), runner.getZ())[0]);
			runner.snapTo(on[0], top(), on[1], (float) Math.toDegrees(Math.atan2(on[3], on[2])) - 90, 0);
			runner.setDeltaMovement(Vec3.ZERO);
			runner.resetFallDistance();
			// Cleared so the snap isn't logged as distance run.
			logLast = null;
		}
		if (LOG) {
			if (logLast != null) {
				logPath += flat(logLast, runner);
				logTicks++;
			}
			logLast = runner.position();
			// This is the mean over 100 measured ticks. For example, 28 blocks logged gives 0.280
			// blocks a tick.
			if (logTicks == 100) {
				LoggerFactory.getLogger("zenlero").info(String.format(Locale.ROOT,
						"[ZenleRo] runner pace %.3f blocks a tick (%s, Speed %d)", logPath / logTicks, pace(), botSpeed()));
				logPath = 0;
				logTicks = 0;
			}
		}
		if (ArenaPotions.ticksLeft(runner, MobEffects.POISON) > 0) {
			poisonedTicks++;
		}
		// Only the horizontal gap counts, so jumping doesn't push the runner out of range.
		double gap = Math.hypot(player.getX() - runner.getX(), player.getZ() - runner.getZ());
		followSum += gap;
		followTicks++;
		if (gap <= IN_RANGE) {
			inRangeTicks++;
		}
		// Show the runner's effect particles.
		if (ticks % 5 == 0) {
			for (MobEffectInstance applied : runner.getActiveEffects()) {
				if (applied.isVisible()) {
					level.addParticle(applied.getParticleOptions(), runner.getRandomX(0.5), runner.getRandomY(),
							runner.getRandomZ(0.5), 0, 0, 0);
				}
			}
		}
	}

	/** Whether a body is above the track floor and inside the circuit. */
	private static boolean onTrack(Player body) {
		// top() is 65, so a body more than a block below track height counts as off the track.
		return body.getY() > 64.0 && RomePlan.inside(RomePlan.CIRCUS, body.getX(), body.getZ(), -1.0);
	}

	private double follow() {
		// Returns 0 before any tick is counted, instead of dividing 0 by 0.
		return followTicks == 0 ? 0 : followSum / followTicks;
	}

	@Override
	public List<Drill.Row> rows() {
		return List.of(
				new Drill.Row(String.format(Locale.ROOT, "Kills %d · damage: Harming %s, Poison %s",
						kills, fmt(harmDealt), fmt(poisonDealt)), kills > 0 ? -11141291 : -1),
				new Drill.Row(String.format(Locale.ROOT, "Direct %d · close %d · near %d · missed %d",
						directs, closes, nears, misses), thrown() == 0 ? 0 : (float) (directs + closes) / thrown(),
						thrown() == 0 ? -1 : (directs + closes) * 2 >= thrown() ? -11141291 : -171),
				new Drill.Row(String.format(Locale.ROOT, "Poisoned %d s · %s blocks from it on average (%d%% in "
						+ "throwing range)", poisonedTicks / 20, blocks(follow()), pct(inRangeTicks, followTicks)),
						followTicks == 0 ? -1 : follow() <= IN_RANGE ? -11141291 : -171),
				new Drill.Row(String.format(Locale.ROOT, "Runner: %s%s, %d HP%s", paceName(pace()).toLowerCase(Locale.ROOT),
						botSpeed() > 0 ? " + Speed " + roman(botSpeed()) : "", (int) RUNNER_HEALTH,
						latency() > 0 ? " · latency " + latency() + " ms" : ""), -5592406)
		);
	}

	@Override
	public String hint() {
		return "+" + KILL + " a kill · +" + PER_DAMAGE + " a damage · +" + DIRECT + " direct · +" + CLOSE_PTS
				+ " close · +" + NEAR + " near · +" + POISONED + " poison landed "
				+ "· slots 1-4 Harming, 5-7 Poison, 8-9 Speed";
	}

	/** Whole numbers without decimals, anything else to one decimal place. */
	private static String fmt(float dealt) {
		return dealt == Math.floor(dealt) ? String.valueOf((int) dealt) : String.format(Locale.ROOT, "%.1f", dealt);
	}

	@Override
	protected String summary() {
		return String.format(Locale.ROOT, "%d kills · damage %s Harming + %s Poison · poisoned %d s · %d thrown: "
						+ "%d direct, %d close, %d near, %d missed (%d behind it, %d ahead) · %s blocks from it on "
						+ "average, %d%% in range",
				kills, fmt(harmDealt), fmt(poisonDealt), poisonedTicks / 20, thrown(), directs, closes, nears, misses,
				behindMisses, aheadMisses, blocks(follow()), pct(inRangeTicks, followTicks));
	}

	@Override
	protected List<String> tips() {
		List<String> tips = list();
		if (thrown() == 0) {
			tips.add("No potions thrown at the runner. Close in to under 10 blocks, then "
					+ "throw where it's going, not where it is.");
			return tips;
		}
		// 100 ticks is 5 s at 20 ticks a second, so very short drills don't draw this tip.
		if (followTicks >= 100 && follow() > IN_RANGE) {
			tips.add("You were " + blocks(follow()) + " blocks from it on average; past " + String.format(Locale.ROOT, "%.1f", IN_RANGE)
					+ " even a sprinting throw falls short. Get your Speed up, cut inside it on the bends (round the "
					+ "turning posts), and sprint-jump: thrown the tick after you leave the ground a potion goes 22 "
					+ "blocks (23.8 with Speed I, 25.3 with II).");
		}
		// Needs more than half of at least three misses, so 2 of 3 qualifies and 2 of 4 does not.
		if (misses >= 3 && behindMisses * 2 > misses) {
			tips.add(behindMisses + " of " + misses + " misses landed behind it: lead it more. A potion thrown "
					+ "9 blocks takes about 15 ticks to land, and a sprinting runner covers 4 blocks in that time.");
		}
		if (misses >= 3 && aheadMisses * 2 > misses) {
			tips.add(aheadMisses + " of " + misses + " misses landed ahead of it: you led it too far. Close the gap so the potion's time in the air is shorter.");
		}
		if (poisonsLanded == 0) {
			tips.add("No poison landed. Open with Poison: it takes 1 every " + (poison() == 2 ? "0.6" : "1.25")
					+ " s, up to 36 at full strength, but stops at half a heart, so finish with Harming.");
		} else if (poisonDealt > 0 && harmDealt == 0) {
			tips.add("Poison never kills (it stops at half a heart): it softens the runner, Harming finishes it.");
		}
		// Only thrown Speed is checked, since drinking is never counted in speedSplashes.
		if (speedSplashes == 0 && !drinkSpeed() && followTicks >= 200 && follow() > IN_RANGE) {
			tips.add("You never used your Speed: slots 8 and 9. Throw one straight down at your feet for the full "
					+ (yourSpeed() == 2 ? "1:30" : "3:00") + ".");
		}
		if (latency() > 0) {
			// A tick is 50 ms, so 150 ms gives 3 ticks.
			tips.add("At " + latency() + " ms your potion shows up " + Math.round(latency() / 50f)
					+ " ticks after the click, from where you were: lead the runner by that much more.");
		}
		if (kills >= 3) {
			tips.add("Fast work. Try a sprint-jumping runner, give it Speed, or Harming I.");
		}
		return tips;
	}
}
