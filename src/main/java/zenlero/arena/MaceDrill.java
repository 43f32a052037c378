/*
 * Runs the mace practice round: each tick it tracks whether the player is airborne, counts a
 * launch once the fall passes smash height, and flags landings made without a swing. Click, hit,
 * smash, block and hurt callbacks sort each swing into a verdict with points, using flags shared
 * with the tick. For example, onHit must record a fresh hit before onSmash will score it.
 * ghostActs drives the ghost by tier: it can hand the tick to the brain, raise the shield on a
 * threat, or step through a HOLD, JUMP, AIR launch cycle. The HUD rows, summary and tips only read
 * the counters that resetRound clears.
 */
package zenlero.arena;

import java.util.List;
import java.util.Locale;

import zenlero.Config;
import zenlero.Fight;
import zenlero.ZenleRoClient;
import zenlero.ShieldClock;
import zenlero.ghost.GhostBrain;
import zenlero.ghost.GhostSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.phys.HitResult;

/**
 * Practice an air combo: jump, throw a wind charge under your feet, and
 * smash on the way down. Every swing is classified, every smash scored by
 * how far you fell and whether it crit, chains are counted, and the ghost
 * escalates with difficulty (easy chase, normal fights back, hard raises
 * the shield in the air, pro maces you too).
 */
public final class MaceDrill extends Drill {

	/**
	 * Floor for wind charges: topUp refills back to this count, and the full kit and the pro ghost
	 * are equipped with this many.
	 */
	static final int CHARGES = 16;
	/** Ticks between smashes that still count as a chain. */
	static final int CHAIN_TICKS = 60;
	/** Ghost lowers its shield once you've been grounded this long. */
	static final int LOWER_AFTER = 8;
	/** Ticks between the ghost's launches. */
	static final int LAUNCH_GAP = 60;
	/** Threat band: mace in hand, falling, horizontally close. */
	static final double THREAT_FALL = 0.5;
	/**
	 * Compared squared against the horizontal offset in ghostActs, so the threat zone is anything
	 * under 36 in squared blocks, with height ignored.
	 */
	static final double THREAT_WITHIN = 6.0;
	/** The ghost launches from this distance band. */
	static final double LAUNCH_FROM = 2.5;
	/**
	 * Both ends are inclusive and checked against distanceTo, which is a 3D distance.
	 */
	static final double LAUNCH_TO = 4.5;

	/*
	 * Launch phases. HOLD runs the brain's ground game and the shield,
	 * JUMP jumps and throws the charge once airborne, AIR swings the
	 * smash on the way down.
	 */
	private enum Phase { HOLD, JUMP, AIR }

	@Override public String name() { return "Mace drill"; }
	@Override public String id() { return "mace"; }
	@Override public Ghost ghost() { return Ghost.FIGHT; }
	@Override boolean startsClose() { return true; }
	@Override boolean windCharges() { return true; }
	@Override boolean shields() { return false; }

	/**
	 * With windBurst 2 this reads like "<enchant> wb2, <difficulty>". The wind-burst part is
	 * omitted when the level is zero.
	 */
	@Override
	public String mode() {
		Kit.Loadout loadout = Kit.yours();
		return loadout.maceEnchant + (loadout.windBurst > 0 ? " wb" + loadout.windBurst : "")
				+ ", " + difficulty;
	}

	@Override
	public String intro() {
		// The ghost sentence follows tier(), so a rated round describes its nearest tier. The ping
		// sentence appears only when the configured ping is positive.
		return "Mace drill: throw a wind charge at your feet (look down, right-click: "
				+ "the charges are in your off hand), then smash the ghost on the way down. "
				+ "1.5 blocks of fall makes it a smash, more fall more damage, and it crits "
				+ "unless you sprint."
				+ switch (tier(Arena.SETTINGS)) {
					case EASY -> " The ghost chases you and won't hit back.";
					case NORMAL -> " The ghost fights back.";
					case HARD -> " The ghost raises its shield when you're in the air: "
							+ "stun it with the axe first.";
					case PRO -> " It maces you too: switch to your shield (slot 3) and "
							+ "raise it as it goes up.";
				}
				+ (Config.INSTANCE.yourPing > 0
						? " Your fake ping delays the smash's effects by the round trip." : "");
	}

	// ==================================================================================
	// state
	// ==================================================================================

	int launches;
	int smashes;
	int heavy; // over 5 blocks
	int sprintSmashes;
	int early;
	/**
	 * Mace hits with no sign of being airborne or falling, see the smashable test in onHit.
	 */
	int ground;
	int whiffs;
	/**
	 * Hits that landed while the ghost was still invulnerable.
	 */
	int wasted;
	int intoShield;
	int stuns; // axe hits, 5 s to slam
	int noSwing; // came down without swinging

	/**
	 * Raised in onSmash when the ghost lands a smash, and also in onBlocked when its smash hits
	 * your shield.
	 */
	int itsSmashes;
	int itsBlocked;
	int taken;

	/**
	 * Length of the current run of smashes, each within CHAIN_TICKS of the one before.
	 */
	int chain;
	int bestChain;
	double fallSum;

	/**
	 * Starts far in the past so the first smash gives a gap of over 1000 ticks: the chain starts
	 * at 1 and the HUD shows chain 0.
	 */
	private int lastSmashTick = -1000;
	/**
	 * Starts far in the past so the ghost's grounded-for-LOWER_AFTER test already holds on round
	 * start.
	 */
	private int landedAt = -1000;
	private boolean airborne;
	/**
	 * Set by any click in the air, a hit or a shield contact. A landing after a counted launch
	 * without it costs a "Landed without swinging" verdict.
	 */
	private boolean swungThisAir;
	private boolean launchCounted;
	/**
	 * Written by onHit and read by onSmash, so a smash is scored only if its hit was fresh.
	 */
	private boolean lastHitFresh;
	/**
	 * Whether the last unlocked click happened off the ground. onHit uses it to tell an early mace
	 * hit from a ground hit.
	 */
	private boolean clickAir;

	@Override
	protected void resetRound() {
		launches = 0;
		smashes = 0;
		heavy = 0;
		sprintSmashes = 0;
		early = 0;
		ground = 0;
		whiffs = 0;
		wasted = 0;
		intoShield = 0;
		stuns = 0;
		noSwing = 0;
		itsSmashes = 0;
		itsBlocked = 0;
		taken = 0;
		chain = 0;
		bestChain = 0;
		fallSum = 0;
		lastSmashTick = -1000;
		landedAt = -1000;
		airborne = false;
		swungThisAir = false;
		launchCounted = false;
		lastHitFresh = false;
		clickAir = false;
		swung = false;
		phase = Phase.HOLD;
		jumpWait = 0;
		airTicks = 0;
		launchAt = 0;
		threatTicks = 0;
	}

	// ==================================================================================
	// setup
	// ==================================================================================

	@Override
	void start(Player player, ArenaGhost ghost) {
		super.start(player, ghost);
		// Every round starts with the ghost's shield down.
		if (ghost != null) ghost.lowerShield();
	}

	/** Rated rounds play as their nearest tiered ghost. */
	static GhostSettings.Difficulty tier(GhostSettings settings) {
		// A rated round maps its rating to the nearest tiered difficulty. Otherwise the chosen
		// difficulty is used as is.
		return settings.rated ? GhostSettings.nearest(settings.rating) : settings.difficulty;
	}

	/** Ticks of threat before the ghost acts on it. */
	private static int reactTicks(GhostSettings.Difficulty difficulty) {
		// Pro reacts after 2 consecutive threat ticks, every other tier after 4.
		return difficulty == GhostSettings.Difficulty.PRO ? 2 : 4;
	}

	@Override
	void afterEquip(Player player, Kit.Loadout loadout, boolean full) {
		// The full kit gets a mace and CHARGES wind charges.
		if (full) {
			Kit.equipMace(player, loadout, true, true, true, CHARGES, true);
			return;
		}
		// Of the other equips, only an ArenaGhost's kit depends on tier. Hard gets a mace without
		// charges, pro gets CHARGES charges, and easy and normal keep their kit unchanged.
		if (!(player instanceof ArenaGhost ghost)) return;
		switch (tier(ghost.settings)) {
			case HARD -> Kit.equipMace(player, loadout, false, false, true, 0, false);
			case PRO -> Kit.equipMace(player, loadout, true, false, true, CHARGES, false);
			default -> {}
		}
	}

	// ==================================================================================
	// tracking
	// ==================================================================================

	@Override
	protected void perTick(Player player, ArenaGhost ghost) {
		// Refilling every tick keeps the player's charges from staying below CHARGES. The ghost is
		// refilled only on pro, the one tier that throws them.
		topUp(player, true);
		if (tier(ghost.settings) == GhostSettings.Difficulty.PRO) topUp(ghost, false);

		boolean air = !player.onGround();
		// Take-off edge: airborne still holds last tick's value, so the per-air flags reset once
		// per jump.
		if (air && !airborne) {
			swungThisAir = false;
			launchCounted = false;
		}
		// A launch counts once the fall passes smash height.
		if (air && !launchCounted && player.fallDistance > ArenaMace.SMASH_FALL) {
			launchCounted = true;
			launches++;
		}
		// Landing edge: landedAt feeds the ghost's shield-lowering delay, and a counted launch
		// with no swing costs 10 points.
		if (!air && airborne) {
			landedAt = ticks;
			if (launchCounted && !swungThisAir) {
				noSwing++;
				verdict("Landed without swinging", 0xFFFFFF55, -10);
			}
		}
		// Stored last, so the next tick can detect both edges.
		airborne = air;
	}

	@Override
	void onClick() {
		super.onClick();
		// A locked click was not a real swing and changes nothing here.
		if (ZenleRoClient.FIGHT.lastClickLocked) return;
		Player player = Arena.player();
		if (player == null) return;
		clickAir = !player.onGround();
		if (clickAir) swungThisAir = true;
		HitResult hit = Minecraft.getInstance().hitResult;
		// A miss counts as a whiff only while falling past smash height with a mace in the main
		// hand. Any other miss is ignored.
		if (hit == null || hit.getType() != HitResult.Type.ENTITY) {
			if (!player.onGround() && player.fallDistance > ArenaMace.SMASH_FALL
					&& player.getMainHandItem().getItem() instanceof MaceItem) {
				whiffs++;
				verdict("Whiff", 0xFFFF5555, -25);
			}
		}
	}

	@Override
	void onHit(Fight.Swing swing, boolean fresh) {
		super.onHit(swing, fresh);
		// Any non-null swing, even a wasted one, counts as the swing for this air time.
		if (swing == null) return;
		swungThisAir = true;
		lastHitFresh = fresh;
		if (!fresh) {
			wasted++;
			verdict("Wasted: it was still invulnerable", 0xFFFF5555, -20);
			return;
		}
		// A smash hit returns before any verdict, since onSmash scores it with the fall and
		// damage.
		if (swing.smash()) return; // scored in onSmash
		if ("axe".equals(swing.weapon())) {
			verdict("Axe hit: it was open", 0xFFFFFFFF, 0);
		} else if ("mace".equals(swing.weapon())) {
			// Any sign of air makes a non-smash mace hit early. A hit after 1.0 block of fall
			// gives "Early: 1.0 blocks" at -10, while a standing hit is a ground hit at 0.
			boolean smashable = clickAir || swing.crit() || swing.rising() || swing.fall() > 0;
			if (smashable) {
				early++;
				verdict(String.format(Locale.ROOT, "Early: %.1f blocks, no smash", swing.fall()), 0xFFFFFF55, -10);
			} else {
				ground++;
				verdict("Ground hit: no smash", 0xFFAAAAAA, 0);
			}
		}
	}

	@Override
	void onSmash(LivingEntity hitter, LivingEntity victim, double fall, float amount) {
		ArenaGhost ghost = Arena.ghost();
		if (hitter == Arena.player()) {
			// Matches the wasted verdict onHit already gave, so that hit is not scored twice.
			if (!lastHitFresh) return; // the hit landed during invulnerability
			Fight.Swing swing = ZenleRoClient.FIGHT.lastSwing;
			boolean crit = swing != null && swing.crit();
			// Only a missing crit whose reason is "sprinting" counts toward the sprint tip. Other
			// reasons just show in the verdict.
			if (!crit && swing != null && "sprinting".equals(swing.noCrit())) sprintSmashes++;
			// Counts as after a stun while ShieldClock still has ticks left on the ghost.
			boolean afterStun = ghost != null && ShieldClock.ticksLeft(ghost) > 0;
			boolean heavyHit = fall > ArenaMace.HEAVY_FALL;
			// A smash at tick 100 after one at tick 50 (gap 50, within 60) extends the chain.
			// After one at tick 30 (gap 70) the chain restarts at 1.
			chain = ticks - lastSmashTick <= CHAIN_TICKS ? chain + 1 : 1;
			bestChain = Math.max(bestChain, chain);
			lastSmashTick = ticks;
			smashes++;
			fallSum += fall;
			if (heavyHit) heavy++;
			// Base 100, +10 per block over the first 1.5 (capped at +50),
			// +50 heavy, -25 without a crit, +30 after an axe stun,
			// +20 per link capped at +80.
			int points = 100
					+ (int) Math.min(50, Math.round(10 * (fall - ArenaMace.SMASH_FALL)))
					+ (heavyHit ? 50 : 0)
					+ (crit ? 0 : -25)
					+ (afterStun ? 30 : 0)
					+ Math.min(80, 20 * (chain - 1));
			// Example: a crit falling 2.5 blocks past SMASH_FALL, below HEAVY_FALL, no stun,
			// second link gives 100 + 25 + 0 + 0 + 0 + 20 = 145 points.
			verdict(String.format(Locale.ROOT, "SMASH %.1f blk · %s · %.1f dmg",
							fall, crit ? "crit"
									: "no crit: " + (swing == null ? "?" : swing.noCrit()),
							amount)
							+ (afterStun ? " · after stun" : "")
							+ (chain > 1 ? " · chain " + chain : ""),
					crit ? 0xFF55FF55 : 0xFFFFFF55, points);
			// A wind-burst hit relaunches you, so the next launch is
			// counted afresh.
			boolean relaunch = Kit.windBurstLevel(hitter, hitter.getWeaponItem()) > 0;
			// Without Wind Burst both flags become true, so the landing after this smash is
			// neither penalized nor recounted. With it both are cleared, so the bounce counts as a
			// new launch that needs its own swing.
			launchCounted = !relaunch;
			swungThisAir = !relaunch;
		} else if (hitter == ghost) {
			itsSmashes++;
		}
	}

	@Override
	void onBlocked(LivingEntity attacker, LivingEntity defender, DamageSource source,
				   boolean disabled) {
		// Only the damage type tells a blocked smash from a plain blocked hit.
		boolean smash = source.is(DamageTypes.MACE_SMASH);
		if (attacker == Arena.player() && defender == Arena.ghost()) {
			swungThisAir = true;
			// A disabled shield is the axe stun and is worth 30 points. A smash into a raised
			// shield costs 15, and a plain hit into the shield is neutral.
			if (disabled) {
				stuns++;
				verdict("Stunned its shield: 5 s to slam", 0xFF55FF55, 30);
			} else if (smash) {
				intoShield++;
				verdict("Blocked: stun its shield with the axe", 0xFFFF5555, -15);
			} else {
				verdict("Into its shield: no smash", 0xFFAAAAAA, 0);
			}
		} else if (attacker == Arena.ghost() && defender == Arena.player()) {
			// Your shield taking its smash still counts as one of its smashes, so "blocked" never
			// exceeds "its smashes" from this path.
			if (smash) {
				itsSmashes++;
				itsBlocked++;
				verdict("Blocked its smash", 0xFF55FF55, 50);
			} else {
				verdict("Blocked its hit", 0xFFFFFFFF, 0);
			}
		}
	}

	@Override
	void onHurt(DamageSource source, float amount) {
		// The wind-charge push is skipped before the smash check.
		if (source.is(DamageTypes.WIND_CHARGE)) return; // the push, not a hit
		if (source.is(DamageTypes.MACE_SMASH)) {
			taken++;
			verdict("Smashed: shield up as it goes up", 0xFFFF5555, -30);
		} else {
			verdict("It hit you", 0xFFFFFF55, -5);
		}
	}

	// ==================================================================================
	// wind charges
	// ==================================================================================

	/** Keep the owner stocked: at least {@link #CHARGES}. */
	private static void topUp(Player player, boolean creative) {
		// Charges are counted from the off hand plus every inventory slot, and the shortfall goes
		// onto the first stack found, the off hand first. For example, stacks of 4 and 6 leave a
		// total of 10, so the first stack grows by 6.
		Inventory inv = player.getInventory();
		int count = 0;
		ItemStack stack = null;
		if (player.getOffhandItem().is(Items.WIND_CHARGE)) {
			stack = player.getOffhandItem();
			count += stack.getCount();
		}
		for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
			ItemStack slotStack = inv.getItem(slot);
			if (slotStack.is(Items.WIND_CHARGE)) {
				count += slotStack.getCount();
				if (stack == null) stack = slotStack;
			}
		}
		if (count >= CHARGES) return;
		if (stack != null) {
			stack.grow(CHARGES - count);
			return;
		}
		// With no stack anywhere, the player's call fills an empty off hand and the ghost's call
		// fills an empty slot 2. Otherwise the charges go through inventory add.
		ItemStack fresh = new ItemStack(Items.WIND_CHARGE, CHARGES);
		if (creative && player.getOffhandItem().isEmpty()) {
			player.setItemSlot(EquipmentSlot.OFFHAND, fresh);
		} else if (!creative && inv.getItem(2).isEmpty()) {
			inv.setItem(2, fresh);
		} else {
			inv.add(fresh);
		}
	}

	/** Hotbar slot holding wind charges, or -1. */
	private static int chargeSlot(Player player) {
		// Only hotbar slots 0 to 8 are searched, and the first match wins. A stack held only in
		// the off hand is not found.
		for (int slot = 0; slot < 9; slot++) {
			if (player.getInventory().getItem(slot).is(Items.WIND_CHARGE)) return slot;
		}
		return -1;
	}

	// ==================================================================================
	// the ghost
	// ==================================================================================

	@Override
	boolean ghostActs(ArenaGhost ghost, LivingEntity target, GhostBrain brain) {
		// Returning true means this method handled the ghost's tick. Normal returns false to leave
		// the tick to the brain.
		GhostSettings.Difficulty difficulty = tier(ghost.settings);
		if (difficulty == GhostSettings.Difficulty.EASY) {
			// Chase and nothing else.
			brain.aim(ghost, target.getBoundingBox());
			brain.move(ghost);
			return true;
		}
		if (difficulty == GhostSettings.Difficulty.NORMAL) {
			return false; // the brain's own fight
		}
		// Hard and pro raise the shield as you go up; pro also launches
		// and smashes on the way down.
		Player player = Arena.player();
		if (player == null) return false;

		// The shield goes up after a fixed number of threat ticks.
		double dx = ghost.getX() - player.getX();
		double dz = ghost.getZ() - player.getZ();
		boolean threat = player.getMainHandItem().getItem() instanceof MaceItem
				&& !player.onGround()
				&& player.fallDistance > THREAT_FALL
				&& dx * dx + dz * dz < THREAT_WITHIN * THREAT_WITHIN;
		// Any tick without the threat resets the count, so the reaction needs unbroken threat.
		threatTicks = threat ? threatTicks + 1 : 0;
		ItemStack shield = ghost.getOffhandItem();
		// Ready means the off-hand item can block and is not on cooldown, so an axe-disabled
		// shield is not ready.
		boolean shieldReady = shield.has(DataComponents.BLOCKS_ATTACKS)
				&& !ghost.getCooldowns().isOnCooldown(shield);
		boolean raised = ghost.isUsingItem() && ghost.getUseItem().has(DataComponents.BLOCKS_ATTACKS);
		// The shield comes down if it stops being ready, or once the player is grounded, not a
		// threat, and landed at least LOWER_AFTER ticks ago. It goes up only in HOLD, after
		// reactTicks of threat.
		if (raised
				&& (!shieldReady
				|| (!threat && player.onGround() && ticks - landedAt >= LOWER_AFTER))) {
			ghost.lowerShield();
			raised = false;
		} else if (!raised && shieldReady && phase == Phase.HOLD
				&& threatTicks >= reactTicks(difficulty)) {
			ghost.raiseShield();
			raised = true;
		}

		if (phase == Phase.AIR) brain.planSmash();
		GhostBrain.Swing swing = brain.aim(ghost, target.getBoundingBox());

		switch (phase) {
			case HOLD -> {
				brain.move(ghost);
				// While the shield is up the ghost still gets its move, but it neither sprints,
				// jumps nor strikes.
				if (raised) { // shield up: stand still
					ghost.setSprinting(false);
					ghost.setJumping(false);
					return true;
				}
				double dist = ghost.distanceTo(player);
				// A pro launch needs ground footing, the LAUNCH_GAP cooldown over, a nearly full
				// attack charge, the player inside the launch band, and a hotbar charge. Otherwise
				// the ghost strikes when the brain offers a swing.
				if (difficulty == GhostSettings.Difficulty.PRO && ghost.onGround()
						&& ticks >= launchAt
						&& ghost.getAttackStrengthScale(0.5F) >= 0.9F
						&& dist >= LAUNCH_FROM && dist <= LAUNCH_TO
						&& chargeSlot(ghost) >= 0) {
					ghost.setJumping(true);
					ghost.setSprinting(false);
					brain.planSmash();
					phase = Phase.JUMP;
					jumpWait = 0;
				} else if (swing != null) {
					ghost.strike(target, swing);
				}
			}
			// Pushes forward with jump released. When still grounded, the fourth JUMP tick drops
			// back to HOLD without setting launchAt, so it can retry at once.
			case JUMP -> {
				ghost.xxa = 0;
				ghost.zza = 1;
				ghost.setSprinting(false);
				ghost.setJumping(false);
				if (!ghost.onGround()) {
					int slot = chargeSlot(ghost);
					if (slot >= 0) {
						// Throw the charge straight down, then restore the view.
						ghost.getInventory().setSelectedSlot(slot);
						float pitch = ghost.getXRot();
						// A pitch of 88 degrees throws nearly straight down. The old pitch is
						// restored right after so the aim is not left pointing down.
						ghost.setXRot(88f);
						ArenaWind.throwFrom(ghost, InteractionHand.MAIN_HAND);
						ghost.setXRot(pitch);
						ghost.getInventory().setSelectedSlot(0);
					}
					phase = Phase.AIR;
					airTicks = 0;
					swung = false;
				} else if (++jumpWait > 3) {
					phase = Phase.HOLD; // the jump didn't take
				}
			}
			case AIR -> {
				airTicks++;
				ghost.xxa = 0;
				ghost.zza = 1; // keep sliding in: a close smash
				ghost.setSprinting(false);
				ghost.setJumping(false);
				// swung limits the ghost to one strike per launch, however many air ticks the
				// brain offers a swing.
				if (swing != null && !swung) {
					swung = true;
					ghost.strike(target, swing); // the smash
				}
				// Requiring more than 2 air ticks stops a ground reading at take-off from ending
				// AIR early. Landing sets the next launch LAUNCH_GAP ticks away.
				if (airTicks > 2 && ghost.onGround()) {
					phase = Phase.HOLD;
					launchAt = ticks + LAUNCH_GAP;
				}
			}
		}
		return true;
	}

	private int airTicks;

	/** When the next jump is eligible. */
	private int launchAt;
	/**
	 * Grounded ticks spent in JUMP, and JUMP gives up once this passes 3.
	 */
	private int jumpWait;
	private boolean swung; // one smash per throw
	private Phase phase = Phase.HOLD;
	/** Consecutive ticks the mace threat has been on. */
	private int threatTicks;

	// ==================================================================================
	// hud
	// ==================================================================================

	@Override
	public List<Row> rows() {
		Player player = Arena.player();
		ArenaGhost ghost = Arena.ghost();
		// The bar is fall over HEAVY_FALL, so it passes 1 on a heavy fall. The ground row shows
		// the charges left instead.
		Row fall = new Row("Fall -", 0xFFAAAAAA);
		if (player != null) {
			double dist = player.fallDistance;
			fall = player.onGround()
					? new Row("Ground · charges " + ArenaWind.chargesLeft(player), 0f, 0xFFAAAAAA)
					: dist > ArenaMace.HEAVY_FALL
					? new Row(String.format(Locale.ROOT, "Fall %.1f · HEAVY", dist), (float) (dist / ArenaMace.HEAVY_FALL), 0xFF55FFFF)
					: dist > ArenaMace.SMASH_FALL
					? new Row(String.format(Locale.ROOT, "Fall %.1f · SMASH", dist), (float) (dist / ArenaMace.HEAVY_FALL), 0xFF55FF55)
					: new Row(String.format(Locale.ROOT, "Fall %.1f · not yet", dist), (float) (dist / ArenaMace.HEAVY_FALL), 0xFFAAAAAA);
		}
		// With zero launches the ratio stays 0 and the row shows a neutral colour, which avoids
		// dividing by zero.
		float ratio = launches == 0 ? 0 : (float) smashes / launches;
		// The chain field keeps its old value until the next smash. The row shows 0 once more than
		// CHAIN_TICKS have passed since the last one.
		Row row = new Row(
				String.format(Locale.ROOT, "Smashes %d/%d · avg %.1f blk · chain %d (best %d)",
						smashes, launches, smashes == 0 ? 0 : fallSum / smashes,
						ticks - lastSmashTick <= CHAIN_TICKS ? chain : 0, bestChain),
				ratio,
				launches == 0 ? 0xFFFFFFFF : ratio >= 0.6 ? 0xFF55FF55
						: ratio >= 0.3 ? 0xFFFFFF55 : 0xFFFF5555);

		// With no ghost the difficulty reads as normal, so only the two rows are returned.
		GhostSettings.Difficulty difficulty = ghost == null ? GhostSettings.Difficulty.NORMAL
				: tier(ghost.settings);
		if (ghost == null || difficulty == GhostSettings.Difficulty.EASY
				|| difficulty == GhostSettings.Difficulty.NORMAL) {
			return List.of(fall, row);
		}
		int stunned = ShieldClock.ticksLeft(ghost);
		boolean raised = ShieldClock.raiseTicks(ghost) >= 0;
		// ShieldClock counts ticks at 20 a second, so 50 ticks left shows "stunned 2.5s". A
		// non-negative raiseTicks shows the shield as up.
		String shield = stunned > 0
				? String.format(Locale.ROOT, "Its shield: stunned %.1fs", stunned / 20f)
				: raised ? "Its shield: up" : "Its shield: down";
		if (difficulty == GhostSettings.Difficulty.PRO) {
			shield += String.format(Locale.ROOT, " · its smashes %d, you blocked %d", itsSmashes, itsBlocked);
		}
		return List.of(fall, row, new Row(shield,
				stunned > 0 ? 0xFF55FF55 : raised ? 0xFFFF5555 : 0xFFFFFFFF));
	}

	@Override
	public String hint() {
		// A fixed summary of the main point values awarded by the verdicts.
		return "+100 smash · +10 a block past 1.5, +50 heavy · chain +20 · "
				+ "-25 whiff · -15 into its shield";
	}

	@Override
	protected String summary() {
		// The ghost's smashes are appended only when it landed at least one, which in practice
		// means pro rounds.
		String result = String.format(Locale.ROOT, "smashes %d/%d launches (%d%%) · avg %.1f blk, %d heavy · best chain %d · whiffs %d · early %d · into its shield %d",
				smashes, launches, pct(smashes, launches), smashes == 0 ? 0 : fallSum / smashes,
				heavy, bestChain, whiffs, early, intoShield);
		if (itsSmashes > 0) {
			result += String.format(Locale.ROOT, " · its smashes %d, blocked %d", itsSmashes, itsBlocked);
		}
		return result;
	}

	@Override
	protected List<String> tips() {
		// With no launch there is just one tip. Otherwise each tip appears only past its own
		// threshold, and a round with no tips gets a chain or "clean" note instead.
		List<String> tips = list();
		if (launches == 0) {
			tips.add("No launches. Look down, right-click a wind charge, "
					+ "and swing on the way down.");
			return tips;
		}
		if (whiffs >= 3) tips.add(whiffs + " swings on the way down hit nothing. Launch from 2 to "
				+ "3 blocks away, aim at its chest and swing when the ring turns green.");
		if (early >= 2) tips.add(early + " hits came under 1.5 blocks of fall: no smash. Wait for SMASH on the panel.");
		if (sprintSmashes >= 2) tips.add(sprintSmashes + " smashes didn't crit: you were sprinting. Let go of "
				+ "sprint in the air; a crit adds 50% to the whole smash.");
		if (intoShield >= 2) tips.add(intoShield + " smashes went into its shield. "
				+ "Hit the shield with your axe (5 s stun), then launch.");
		if (taken >= 2) tips.add("Its smash landed " + taken + " times. Switch to your shield (slot 3) "
				+ "and raise it the moment it goes up: a raised shield takes the whole smash.");
		// The fall average is checked only after at least two smashes, so one short smash gives no
		// tip.
		if (smashes >= 2 && fallSum / smashes < 2.5) tips.add(String.format(Locale.ROOT,
				"Average fall %.1f. Jump just before the burst for more height; "
						+ "past 3 blocks each block is +2, past 8 it's +1.", fallSum / smashes));
		if (smashes >= 3 && heavy == 0) tips.add("No heavy smash (over 5 blocks). Jump, then throw straight down; "
				+ "a Wind Burst mace relaunches you off each hit.");
		if (tips.isEmpty()) {
			tips.add(bestChain >= 3 ? "Chains of " + bestChain + ". Try a harder ghost."
					: "Clean round. Launch again within 3 s of a smash to chain them.");
		}
		return tips;
	}
}
