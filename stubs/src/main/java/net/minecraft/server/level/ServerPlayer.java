// Stand-in for the game's ServerPlayer: the server's side of a player. Its client moves it; the
// server deals its damage and knockback and tells the client over the player's connection.
package net.minecraft.server.level;

import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerCombatKillPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ServerItemCooldowns;
import net.minecraft.world.item.SwingAnimationType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private final FoodData foodData = new FoodData();
    private GameType gameMode = GameType.SURVIVAL;
    private float lastSentHealth = -1;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        return true;
    }

    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    public NameAndId nameAndId() { return new NameAndId(getGameProfile()); }
    public FoodData getFoodData() { return foodData; }

    public void sendSystemMessage(Component message) {
        connection.send(new ClientboundSystemChatPacket(message, false));
    }

    /** Every player is told who died, and by whose hand; the player's client shows the death screen. */
    @Override
    public void die(DamageSource cause) {
        Component message = cause.getEntity() != null
                ? Component.translatable("death.attack.player", getName(), cause.getEntity().getName())
                : Component.translatable("death.attack.generic", getName());
        connection.send(new ClientboundPlayerCombatKillPacket(getId(), message));
        for (ServerPlayer each : server.getPlayerList().getPlayers()) each.sendSystemMessage(message);
    }

    @Override
    protected ItemCooldowns createItemCooldowns() { return new ServerItemCooldowns(this); }

    /** The client hears when the server stops the player's item use (a disabled shield). */
    @Override
    public void stopUsingItem() {
        boolean using = isUsingItem();
        super.stopUsingItem();
        if (using) connection.send(new ClientboundSetEntityDataPacket(getId(), false));
    }

    /** For the integrated server's copy of the client's player: that player. */
    private Player client;

    /**
     * The stand-in's commands give, dress and dose the client's player; the copy wears, holds and
     * feels the same, as the game's packets keep them alike.
     */
    public void mirror(Player client) { this.client = client; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return client != null ? client.getItemBySlot(slot) : super.getItemBySlot(slot);
    }

    @Override
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return client != null ? client.getEffect(effect) : super.getEffect(effect);
    }

    /** A player's commands run with no operator level: the stand-in's worlds have no operators. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, server, 0);
    }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot,
                              float xRot, boolean setCamera) {
        setLevel(level);
        snapTo(relatives.contains(Relative.X) ? getX() + x : x, relatives.contains(Relative.Y) ? getY() + y : y,
                relatives.contains(Relative.Z) ? getZ() + z : z,
                relatives.contains(Relative.Y_ROT) ? getYRot() + yRot : yRot, relatives.contains(Relative.X_ROT) ? getXRot() + xRot : xRot);
        setYHeadRot(getYRot());
        return true;
    }

    /** The server's part of each tick: the client hears of a change in health. */
    @Override
    public void tick() {
        if (getHealth() != lastSentHealth) {
            lastSentHealth = getHealth();
            connection.send(new ClientboundSetHealthPacket(getHealth()));
        }
    }

    /** The player's own tick: timers, and the move its velocity and inputs give. */
    public void doTick() {
        super.tick();
    }

    /** Damage taken is shown to every client in the level. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!super.hurt(source, amount)) return false;
        level().broadcast(null, new ClientboundDamageEventPacket(this, source));
        return true;
    }

    /** A player's client moves it: the knockback goes to the client, and the server keeps the motion it had. */
    @Override
    public void knockback(double strength, double dx, double dz, DamageSource source, float ignored, boolean sprint) {
        Vec3 before = getDeltaMovement();
        super.knockback(strength, dx, dz, source, ignored, sprint);
        if (getDeltaMovement() != before) {
            connection.send(new ClientboundSetEntityMotionPacket(getId(), getDeltaMovement()));
            setDeltaMovement(before);
        }
    }

    /** Other clients see the swing; the player's own client only when it didn't swing itself. */
    @Override
    public void swing(InteractionHand hand, SwingAnimationType animation, boolean updateSelf) {
        super.swing(hand, animation, updateSelf);
        level().broadcast(updateSelf ? null : this, new ClientboundAnimatePacket(this,
                hand == InteractionHand.MAIN_HAND ? ClientboundAnimatePacket.SWING_MAIN_HAND : ClientboundAnimatePacket.SWING_OFF_HAND));
    }
}
