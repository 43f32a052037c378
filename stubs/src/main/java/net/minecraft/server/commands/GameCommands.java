// Stand-in for the game's own server commands the jobs are played with: effect, give, item
// replace, clear, summon (horse, llama, item), ride, kill, gamemode, scoreboard, difficulty, time
// set and weather. Targets are the sender (@s), a player by name or, for ride/kill/item/effect, the
// nearest entity of a type (@e[type=T,...]).
package net.minecraft.server.commands;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public final class GameCommands {
    private GameCommands() {}

    /** Runs the command if it is one of these; false for any other. Feedback goes to the sender. */
    public static boolean run(Player player, String command) {
        String[] w = command.trim().split("\\s+");
        try {
            String reply = switch (w[0]) {
                case "effect" -> effect(player, w);
                case "give" -> give(player, w);
                case "item" -> item(player, w);
                // Clears only the sender and ignores any target, where the game's /clear takes one
                // and reports how many items went.
                case "clear" -> { player.getInventory().clearContent(); yield "Removed all items from " + name(player); }
                case "summon" -> summon(player, command, w);
                case "ride" -> ride(player, w);
                case "kill" -> kill(player, w);
                case "gamemode" -> gamemode(player, w);
                case "scoreboard" -> scoreboard(player, command, w);
                case "difficulty" -> difficulty(player, w);
                case "time" -> time(w);
                case "weather" -> weather(w);
                default -> null;
            };
            if (reply == null) return false;
            player.displayClientMessage(Component.literal(reply), false);
        } catch (RuntimeException e) {
            player.displayClientMessage(Component.literal(e.getMessage() == null ? e.toString() : e.getMessage()), false);
        }
        return true;
    }

    private static String name(Entity e) { return e.getName().getString(); }

    private static String effect(Player player, String[] w) {
        LivingEntity target = w.length > 2 ? (LivingEntity) target(player, w[2]) : player;
        if (w[1].equals("clear")) {
            // Any effect named after clear is ignored and all are removed, where the game then
            // removes just that effect.
            target.removeAllEffects();
            return "Removed every effect from " + name(target);
        }
        // w[1] is not checked, so any word other than clear acts as give.
        Holder<MobEffect> effect = effectById(w[3]);
        int ticks = w.length > 4 ? (w[4].equals("infinite") ? MobEffectInstance.INFINITE_DURATION : Integer.parseInt(w[4]) * 20) : 600;
        int amplifier = w.length > 5 ? Integer.parseInt(w[5]) : 0;
        target.addEffect(new MobEffectInstance(effect, ticks, amplifier));
        return "Applied effect " + effect.value().getDisplayName().getString() + " to " + name(target);
    }

    @SuppressWarnings("unchecked")
    private static Holder<MobEffect> effectById(String id) {
        String path = Identifier.parse(id).getPath();
        for (Field f : MobEffects.class.getFields()) {
            try {
                Holder<MobEffect> h = (Holder<MobEffect>) f.get(null);
                if (h instanceof Holder.Reference<MobEffect> r && Identifier.parse(r.key().location()).getPath().equals(path)) return h;
            } catch (IllegalAccessException ignored) {}
        }
        throw new IllegalArgumentException("Unknown effect: " + id);
    }

    private static String give(Player player, String[] w) {
        ItemStack stack = stack(player.level(), w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1);
        // The target in w[1] is ignored and the sender always receives the stack, unlike the
        // game's /give.
        player.getInventory().add(stack.copy());
        return "Gave " + stack.getCount() + " [" + stack.getHoverName().getString() + "] to " + name(player);
    }

    /** item replace entity TARGET SLOT with ITEM [COUNT] */
    private static String item(Player player, String[] w) {
        Entity target = target(player, w[3]);
        ItemStack stack = stack(player.level(), w[6], w.length > 7 ? Integer.parseInt(w[7]) : 1);
        String slot = w[4];
        if (slot.startsWith("hotbar.")) {
            ((Player) target).getInventory().setItem(Integer.parseInt(slot.substring(7)), stack);
        } else {
            EquipmentSlot at = switch (slot) {
                case "armor.head" -> EquipmentSlot.HEAD;
                case "armor.chest" -> EquipmentSlot.CHEST;
                case "armor.legs" -> EquipmentSlot.LEGS;
                case "armor.feet" -> EquipmentSlot.FEET;
                case "weapon.mainhand" -> EquipmentSlot.MAINHAND;
                case "weapon.offhand" -> EquipmentSlot.OFFHAND;
                case "saddle" -> EquipmentSlot.SADDLE;
                default -> throw new IllegalArgumentException("Unknown slot '" + slot + "'");
            };
            ((LivingEntity) target).setItemSlot(at, stack);
        }
        return "Replaced a slot on " + name(target) + " with [" + stack.getHoverName().getString() + "]";
    }

    private static final Pattern COMPONENT = Pattern.compile("(\\w+)=(\\{[^}]*\\}|[^,\\]]+)");
    private static final Pattern PAIR = Pattern.compile("([\\w:]+)\\s*:\\s*(\\d+)");

    /** ITEM or ITEM[enchantments={name:level,...},stored_enchantments={...},damage=N] */
    static ItemStack stack(Level level, String text, int count) {
        int bracket = text.indexOf('[');
        String id = bracket < 0 ? text : text.substring(0, bracket);
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        if (item == null) throw new IllegalArgumentException("Unknown item '" + id + "'");
        ItemStack stack = new ItemStack(item, count);
        if (bracket < 0) return stack;
        String components = text.substring(bracket + 1);
        // container=[{slot:0,item:{id:"minecraft:diamond",count:5}},...] holds stacks of its own.
        int list = components.indexOf("container=[");
        if (list >= 0) {
            int end = components.indexOf("}}]", list);
            java.util.List<ItemStack> items = new java.util.ArrayList<>();
            Matcher in = ITEM_NBT.matcher(components.substring(list, end + 3).replace("item:", "Item:"));
            while (in.find()) items.add(stack(level, in.group(1), Integer.parseInt(in.group(2))));
            stack.set(DataComponents.CONTAINER, net.minecraft.world.item.component.ItemContainerContents.fromItems(items));
            components = components.substring(0, list) + components.substring(end + 3);
        }
        Matcher m = COMPONENT.matcher(components);
        while (m.find()) {
            switch (m.group(1)) {
                case "damage" -> stack.setDamageValue(Integer.parseInt(m.group(2)));
                case "enchantments", "stored_enchantments" -> {
                    ItemEnchantments e = ItemEnchantments.EMPTY;
                    Matcher p = PAIR.matcher(m.group(2));
                    while (p.find()) {
                        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT.location(),
                                Identifier.parse(p.group(1)).toString());
                        e = e.with(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key), Integer.parseInt(p.group(2)));
                    }
                    stack.set(m.group(1).equals("enchantments") ? DataComponents.ENCHANTMENTS : DataComponents.STORED_ENCHANTMENTS, e);
                }
                // The game accepts any item component; here any name other than these fails.
                default -> throw new IllegalArgumentException("Unknown item component '" + m.group(1) + "'");
            }
        }
        return stack;
    }

    private static final Pattern ATTRIBUTE = Pattern.compile("id:\"?(?:minecraft:)?(\\w+)\"?,base:([\\d.]+)");
    private static final Pattern ITEM_NBT = Pattern.compile("Item:\\{id:\"([\\w:]+)\",count:(\\d+)\\}");

    /** summon TYPE [~X ~Y ~Z | ^ ^ ^F] [{...}]: a horse or llama (NoAI, Attributes) or an item (Item). */
    private static String summon(Player player, String command, String[] w) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(w[1]));
        Entity e = type == null ? null : type.create(player.level(), EntitySpawnReason.COMMAND);
        if (e == null) throw new IllegalArgumentException("Unable to summon entity " + w[1]);
        double x = player.getX(), y = player.getY(), z = player.getZ();
        if (w.length > 4 && w[2].startsWith("~")) {
            x += offset(w[2]);
            y += offset(w[3]);
            z += offset(w[4]);
        } else if (w.length > 4 && w[2].startsWith("^")) {
            // Local coordinates: the last is forward along the look.
            double forward = offset(w[4]), yaw = Math.toRadians(player.getYRot());
            // Unlike the game, the look's pitch and the left offset in w[2] are ignored, and the
            // up offset moves straight up.
            x -= Math.sin(yaw) * forward;
            y += offset(w[3]);
            z += Math.cos(yaw) * forward;
        }
        e.setPos(x, y, z);
        int brace = command.indexOf('{');
        String nbt = brace < 0 ? "" : command.substring(brace);
        Matcher a = ATTRIBUTE.matcher(nbt);
        while (a.find()) {
            var attribute = switch (a.group(1)) {
                case "movement_speed" -> Attributes.MOVEMENT_SPEED;
                case "jump_strength" -> Attributes.JUMP_STRENGTH;
                case "max_health" -> Attributes.MAX_HEALTH;
                default -> throw new IllegalArgumentException("Unknown attribute " + a.group(1));
            };
            ((LivingEntity) e).getAttribute(attribute).setBaseValue(Double.parseDouble(a.group(2)));
        }
        Matcher i = ITEM_NBT.matcher(nbt);
        if (e instanceof ItemEntity item && i.find()) item.setItem(stack(player.level(), i.group(1), Integer.parseInt(i.group(2))));
        player.level().addFreshEntity(e);
        return "Summoned new " + name(e);
    }

    private static double offset(String coordinate) {
        String n = coordinate.substring(1);
        return n.isEmpty() ? 0 : Double.parseDouble(n);
    }

    /** @s, a player's name (the others are the server's players), or the nearest entity of @e[type=T,...] */
    private static Entity target(Player player, String selector) {
        if (selector.equals("@s") || selector.equals(name(player))) return player;
        if (!selector.startsWith("@")) {
            for (ServerPlayer named : net.minecraft.client.Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayers()) {
                if (name(named).equals(selector)) return named;
            }
            throw new IllegalArgumentException("No player was found");
        }
        // @e yields one entity, the nearest match, and only type= is read, where the game's @e
        // selects every match and honours its other arguments.
        Matcher m = Pattern.compile("type=([\\w:]+)").matcher(selector);
        EntityType<?> type = m.find() ? BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(m.group(1))) : null;
        Entity nearest = null;
        for (Entity e : player.level().entities()) {
            if (e == player || (type != null && e.getType() != type)) continue;
            if (nearest == null || e.distanceToSqr(player) < nearest.distanceToSqr(player)) nearest = e;
        }
        if (nearest == null) throw new IllegalArgumentException("No entity was found");
        return nearest;
    }

    /** ride @s mount TARGET | ride @s dismount */
    private static String ride(Player player, String[] w) {
        // The rider in w[1] is ignored: it is always the sender, where the game lets any entity
        // ride.
        if (w[2].equals("dismount")) {
            player.stopRiding();
            return name(player) + " stopped riding";
        }
        Entity mount = target(player, w[3]);
        player.startRiding(mount);
        return name(player) + " started riding " + name(mount);
    }

    private static String kill(Player player, String[] w) {
        Matcher m = Pattern.compile("type=([\\w:]+)").matcher(w[1]);
        EntityType<?> type = m.find() ? BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(m.group(1))) : null;
        int n = 0;
        for (Entity e : new java.util.ArrayList<>(player.level().entities())) {
            // The sender is always spared, so with no type every other entity goes, whereas the
            // game's @e includes the sender.
            if (e != player && (type == null || e.getType() == type)) {
                e.remove(Entity.RemovalReason.KILLED);
                n++;
            }
        }
        player.level().entities().removeIf(Entity::isRemoved);
        return "Killed " + n + " entities";
    }

    private static String gamemode(Player player, String[] w) {
        GameType mode = GameType.valueOf(w[1].toUpperCase(Locale.ROOT));
        // Only the client's local mode changes; the game's /gamemode sets the server player's game
        // type and can target others.
        net.minecraft.client.Minecraft.getInstance().gameMode.setLocalMode(mode);
        return "Set own game mode to " + w[1];
    }

    /** difficulty [peaceful|easy|normal|hard]: the level's difficulty, told or set. */
    private static String difficulty(Player player, String[] w) {
        Level level = player.level();
        if (w.length < 2) return "The difficulty is " + title(level.getDifficulty().name());
        Difficulty difficulty = Difficulty.valueOf(w[1].toUpperCase(Locale.ROOT));
        if (difficulty == level.getDifficulty()) throw new IllegalArgumentException("The difficulty did not change; it is already set to " + title(w[1]));
        level.setDifficulty(difficulty);
        return "The difficulty has been set to " + title(w[1]);
    }

    private static String title(String word) {
        return word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1).toLowerCase(Locale.ROOT);
    }

    // The stand-in draws no sky, so it keeps no time of day or weather: those two answer as the game does.

    /** time set day|noon|night|midnight|TICKS */
    private static String time(String[] w) {
        if (!w[1].equals("set")) throw new IllegalArgumentException("Unknown or incomplete command");
        int ticks = switch (w[2]) {
            case "day" -> 1000;
            case "noon" -> 6000;
            case "night" -> 13000;
            case "midnight" -> 18000;
            default -> Integer.parseInt(w[2]);
        };
        return "Set the time to " + ticks;
    }

    /** weather clear|rain|thunder */
    private static String weather(String[] w) {
        return "Set the weather to " + switch (w[1]) {
            case "clear", "rain" -> w[1];
            case "thunder" -> "rain & thunder";
            default -> throw new IllegalArgumentException("Unknown or incomplete command");
        };
    }

    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");

    /** scoreboard objectives add NAME dummy ["TITLE"] | objectives setdisplay sidebar NAME | players set NAME OBJECTIVE N */
    private static String scoreboard(Player player, String command, String[] w) {
        Scoreboard board = player.level().getScoreboard();
        if (w[1].equals("objectives") && w[2].equals("add")) {
            Matcher title = QUOTED.matcher(command);
            board.addObjective(w[3], Component.literal(title.find() ? title.group(1) : w[3]));
            return "Created new objective [" + w[3] + "]";
        }
        if (w[1].equals("objectives") && w[2].equals("setdisplay")) {
            board.setDisplayObjective(w[3], w.length > 4 ? board.getObjective(w[4]) : null);
            return "Set display slot " + w[3] + " to show objective " + (w.length > 4 ? w[4] : "none");
        }
        if (w[1].equals("players") && w[2].equals("set")) {
            board.setScore(w[3], board.getObjective(w[4]), Integer.parseInt(w[5]));
            return "Set [" + w[4] + "] for " + w[3] + " to " + w[5];
        }
        throw new IllegalArgumentException("Unknown or incomplete command");
    }
}
