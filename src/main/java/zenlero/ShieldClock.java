package zenlero;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import zenlero.arena.ArenaGhost;
import zenlero.mixin.ItemCooldownsAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.phys.Vec3;

/**
 * Shield state as seen from the client: your own shield cooldown, raising and blocking,
 * and a predicted 5-second disable for other players, started when a shield break sound
 * plays next to them.
 */
public final class ShieldClock {

    /** Max distance from a break sound to the player it is pinned to. */
    private static final double SOUND_WITHIN = 1.5;

    /** One clock line: text and color. */
    public record Readout(String text, int color) {}

    /**
     * 100 ticks at 20 ticks per second is the 5-second disable that a break sound predicts.
     */
    public static final int AXE_TICKS = 100;
    /**
     * Weak keys, so entities that are gone drop out. Values are end ticks on this class's own tick
     * counter.
     */
    private static final Map<LivingEntity, Integer> PREDICTED_UNTIL = new WeakHashMap<>();
    /**
     * Keyed by each player's ItemCooldowns instance. End ticks are on that instance's tick count.
     */
    private static final Map<ItemCooldowns, Map<Identifier, Integer>> ENDS = new WeakHashMap<>();

    private static int ticks;

    public static void tick(Minecraft client) {
        ticks++;
        // A prediction ends when its time runs out or when that player is seen blocking again,
        // since a raised shield can't still be disabled.
        PREDICTED_UNTIL.entrySet().removeIf(entry -> entry.getValue() <= ticks || Fight.blockingWith(entry.getKey()) != null);
    }

    /** Remembers the tick at which a cooldown group ends. */
    public static void cooldownStarted(ItemCooldowns cooldowns, Identifier group, int endTick) {
        ENDS.computeIfAbsent(cooldowns, k -> new HashMap<>()).put(group, endTick);
    }

    /** Drops the remembered end tick so ticksLeft falls back to the vanilla fraction. */
    public static void cooldownRemoved(ItemCooldowns cooldowns, Identifier group) {
        Map<Identifier, Integer> map = ENDS.get(cooldowns);
        if (map != null) map.remove(group);
    }

    public static ItemStack shieldOf(LivingEntity entity) {
        // The offhand is checked first, so a shield there wins over one in the main hand.
        if (entity.getOffhandItem().has(DataComponents.BLOCKS_ATTACKS)) return entity.getOffhandItem();
        if (entity.getMainHandItem().has(DataComponents.BLOCKS_ATTACKS)) return entity.getMainHandItem();
        return null;
    }

    /** Ticks until the shield is up once a player starts raising it; 0 instantly. */
    public static int blockDelay(ItemStack stack) {
        BlocksAttacks blocks = stack.get(DataComponents.BLOCKS_ATTACKS);
        return blocks == null ? 0 : blocks.blockDelayTicks();
    }

    /** How long they've been raising it, or -1 if not raising a shield at all. */
    public static int raiseTicks(LivingEntity entity) {
        return entity.isUsingItem() && entity.getUseItem().has(DataComponents.BLOCKS_ATTACKS)
                ? Fight.usingTicks(entity)
                : -1;
    }

    /** Actually blocking right now, per Fight. */
    public static boolean up(LivingEntity entity) {
        return Fight.blockingWith(entity) != null;
    }

    /** Raised but still in the block delay window. */
    public static boolean raising(LivingEntity entity) {
        return raiseTicks(entity) >= 0 && !up(entity);
    }

    /** Raise delay left, for a countdown that means "live in N". */
    public static int raisingLeft(LivingEntity entity) {
        int ticks = raiseTicks(entity);
        // Example: a delay of 5 ticks after 2 ticks of raising leaves 3. The result never drops
        // below 0.
        return ticks < 0 ? 0 : Math.max(0, blockDelay(entity.getUseItem()) - ticks);
    }

    /** Shield cooldown ticks left, or 0 if not on cooldown. */
    public static int ticksLeft(Player player) {
        ItemStack stack = shieldOf(player);
        if (stack == null) return 0;
        ItemCooldowns cooldowns = player.getCooldowns();
        if (!cooldowns.isOnCooldown(stack)) return 0;
        Map<Identifier, Integer> map = ENDS.get(cooldowns);
        Integer end = map == null ? null : map.get(cooldowns.getCooldownGroup(stack));
        // With no recorded end tick, the remaining fraction times 100 is used. That equals ticks
        // only for a 100-tick cooldown.
        if (end == null) return Math.round(cooldowns.getCooldownPercent(stack, 0f) * 100f);
        // At least 1, so a cooldown that isOnCooldown still reports never reads as 0 here.
        return Math.max(1, end - ((ItemCooldownsAccess) cooldowns).zenlero$tickCount());
    }

    /** Predicted disable ticks left for a player whose cooldown isn't readable. */
    public static int predictedLeft(LivingEntity entity) {
        Integer end = PREDICTED_UNTIL.get(entity);
        return end == null ? 0 : Math.max(0, end - ticks);
    }

    /** Pins a shield break sound to the nearest other player within range. */
    public static void onShieldBreakSound(Vec3 pos) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null) return;
        Player best = null;
        // Starting at the range limit means only players strictly closer than 1.5 blocks qualify,
        // and the nearest one wins.
        double bestDist = SOUND_WITHIN;
        for (Player player : client.level.players()) {
            double d = player.position().distanceTo(pos);
            if (d < bestDist) {
                bestDist = d;
                best = player;
            }
        }
        // If the nearest player is you, nobody is marked. Your own cooldown is read directly
        // instead.
        if (best != null && best != client.player) PREDICTED_UNTIL.put(best, ticks + AXE_TICKS);
    }

    /** The opponent: the living fight target, else the living entity under the crosshair. */
    private static LivingEntity opponent(Minecraft client, Fight fight) {
        if (fight.target instanceof LivingEntity living && living.isAlive()) return living;
        return client.crosshairPickEntity instanceof LivingEntity living ? living : null;
    }

    /** Live readouts: disabled / raising / up for you, disabled / up for the opponent. */
    public static List<Readout> readouts(Minecraft client, Fight fight, boolean suppressUp) {
        List<Readout> out = new ArrayList<>();
        LocalPlayer me = client.player;
        if (me == null) return out;
        int own = ticksLeft(me);
        // Ticks divided by 20 gives seconds, so 30 ticks shows "1.5s". Locale.ROOT keeps the
        // decimal point a dot.
        if (own > 0) out.add(new Readout(String.format(Locale.ROOT, "Shield: DISABLED %.1fs", own / 20f), 0xFFFF5555));
        else if (raising(me)) out.add(new Readout(String.format(Locale.ROOT, "Shield: raising %.1fs", raisingLeft(me) / 20f), 0xFFFFFF55));
        else if (up(me) && !suppressUp) out.add(new Readout("Shield: up", 0xFF55FF55));
        LivingEntity opponent = opponent(client, fight);
        // Guards against the crosshair or fight target being the local player.
        if (opponent != null && opponent != me) {
            // Ghosts carry real cooldowns; other players only have the break-sound estimate.
            boolean real = opponent instanceof ArenaGhost;
            int theirs = real ? ticksLeft((Player) opponent) : predictedLeft(opponent);
            if (theirs > 0) out.add(new Readout(String.format(Locale.ROOT, "Their shield: disabled %.1fs%s", theirs / 20f, real ? "" : " (predicted)"), 0xFF55FF55));
            else if (up(opponent) && !suppressUp) out.add(new Readout("Their shield: up", 0xFFAAAAAA));
        }
        return out;
    }
}
