// Stand-in for the game's client: boots with a window, options and fonts, runs the mods' client
// entrypoints as Fabric Loader does during its construction, joins a flat singleplayer level with
// its integrated server, and ticks. No rendering, sound or networking.
package net.minecraft.client;

import java.io.File;
import java.io.PrintStream;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.blaze3d.platform.Window;

import net.fabricmc.loader.impl.FabricLoaderImpl;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.Services;
import net.minecraft.server.players.NameAndId;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Minecraft {
    private static Minecraft instance;

    /** Where the stand-in prints what the player sees. */
    public final PrintStream console;
    public final File gameDirectory;
    public final Options options;
    public final Font font = new Font();
    public final Gui gui;
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public Entity crosshairPickEntity;
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final User user;
    private final Services services = new Services(new MinecraftSessionService());
    private final LevelStorageSource levelSource;
    private IntegratedServer singleplayerServer;
    private int missTime;

    public Minecraft(File gameDirectory, PrintStream console, String name) {
        instance = this;
        this.console = console;
        this.gameDirectory = gameDirectory;
        this.user = new User(name, UUID.nameUUIDFromBytes(name.getBytes()), "");
        this.levelSource = new LevelStorageSource(gameDirectory.toPath().resolve("saves"));
        FabricLoaderImpl.INSTANCE.invokeClientEntrypoints(Minecraft.class.getClassLoader());
        this.options = new Options(this, gameDirectory);
        this.gui = new Gui(this);
    }

    public static Minecraft getInstance() { return instance; }
    public Window getWindow() { return window; }
    public SoundManager getSoundManager() { return soundManager; }
    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }
    public User getUser() { return user; }
    public Services services() { return services; }
    public LevelStorageSource getLevelSource() { return levelSource; }
    public WorldOpenFlows createWorldOpenFlows() { return new WorldOpenFlows(this); }

    public void disconnectFromWorld(Component reason) {
        if (singleplayerServer != null) singleplayerServer.halt();
        player = null;
        level = null;
        singleplayerServer = null;
        console.println("[game] left the world: " + reason.getString());
    }

    /** Starts the integrated server and joins its flat level as a survival player. */
    public void joinSingleplayer(String name) {
        GameProfile profile = new GameProfile(user.profileId(), name);
        singleplayerServer = new IntegratedServer(this, new NameAndId(profile));
        level = new ClientLevel();
        Connection link = new Connection(PacketFlow.CLIENTBOUND);
        ClientPacketListener connection = new ClientPacketListener(this, link);
        player = new LocalPlayer(this, level, connection, new StatsCounter(), new ClientRecipeBook(), profile);
        player.snapTo(0.5, Level.FLOOR, 0.5, 0, 0);
        player.setOnGround(true);
        level.addEntity(player);
        gameMode = new MultiPlayerGameMode(this, connection);
        singleplayerServer.joinLocal(link, player);
    }

    /** The game closes: its integrated server stops with it. */
    public void stop() {
        if (singleplayerServer != null) singleplayerServer.halt();
    }

    public void tick() {
        if (missTime > 0) missTime--;
        if (gui.screen() != null) gui.screen().tick();
        if (player != null) {
            pick();
            if (gui.screen() == null) handleKeybinds();
            player.tick();
            level.tickEntities(player);
        }
        if (singleplayerServer != null) singleplayerServer.tickServer();
    }

    private void handleKeybinds() {
        while (options.keyAttack.consumeClick()) startAttack();
        while (options.keyUse.consumeClick()) startUseItem();
    }

    /** What the crosshair is on: the nearest entity the look ray meets within reach. */
    private void pick() {
        Vec3 eye = player.getEyePosition(), end = eye.add(player.getViewVector(1.0f).scale(player.entityInteractionRange()));
        hitResult = null;
        crosshairPickEntity = null;
        double best = Double.MAX_VALUE;
        for (Entity e : level.entitiesForRendering()) {
            if (e == player || !e.isPickable()) continue;
            Vec3 at = e.getBoundingBox().clip(eye, end).orElse(null);
            if (at != null && eye.distanceToSqr(at) < best) {
                best = eye.distanceToSqr(at);
                hitResult = new EntityHitResult(e, at);
                crosshairPickEntity = e;
            }
        }
    }

    private boolean startAttack() {
        if (missTime > 0) return false;
        if (hitResult instanceof EntityHitResult hit) {
            gameMode.attack(player, hit.getEntity());
        } else {
            missTime = 10;
            player.resetAttackStrengthTicker();
        }
        player.swing(InteractionHand.MAIN_HAND);
        return false;
    }

    private void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            if (gameMode.useItem(player, hand).consumesAction()) return;
        }
    }
}
