// Stand-in for the game's client: boots with a window, options and fonts, runs the mods' client
// entrypoints as Fabric Loader does during its construction, joins a flat singleplayer level with
// its integrated server, and ticks. No rendering, sound or networking.
package net.minecraft.client;

import java.io.File;
import java.io.PrintStream;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.impl.FabricLoaderImpl;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.Services;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.NameAndId;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Minecraft implements java.util.concurrent.Executor {
    private static Minecraft instance;

    /** Where the stand-in prints what the player sees. */
    public final PrintStream console;
    public final File gameDirectory;
    public final Options options;
    public final Font font = new Font();
    public final Gui gui;
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final net.minecraft.client.renderer.LevelRenderer levelRenderer = new net.minecraft.client.renderer.LevelRenderer();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public final net.minecraft.client.particle.ParticleEngine particleEngine = new net.minecraft.client.particle.ParticleEngine();
    public Entity crosshairPickEntity;
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final net.minecraft.client.resources.SkinManager skinManager = new net.minecraft.client.resources.SkinManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final TextureManager textureManager = new TextureManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    /** The remote server joined; null in singleplayer. */
    private ServerData currentServer;
    private Entity cameraEntity;
    private boolean running = true;
    /** Frames drawn: the stand-in draws one a tick, and counts them over each second. */
    private int fps, frames, frameTicks;
    private final User user;
    private final Services services = new Services(new MinecraftSessionService());
    private final LevelStorageSource levelSource;
    private IntegratedServer singleplayerServer;
    /** The server of a multiplayer join: a local one the client treats as remote. */
    private IntegratedServer remoteServer;
    private int missTime;

    public Minecraft(File gameDirectory, PrintStream console, String name) {
        instance = this;
        this.console = console;
        this.gameDirectory = gameDirectory;
        this.user = new User(name, UUID.nameUUIDFromBytes(name.getBytes()), "");
        this.levelSource = new LevelStorageSource(gameDirectory.toPath().resolve("saves"));
        FabricLoaderImpl.INSTANCE.invokeClientEntrypoints(Minecraft.class.getClassLoader());
        entityRenderDispatcher.onResourceManagerReload(resourceManager);
        this.options = new Options(this, gameDirectory);
        this.gui = new Gui(this);
    }

    public static Minecraft getInstance() { return instance; }

    /** The game's thread (the one that made the client), and the tasks other threads left for it. */
    private final Thread thread = Thread.currentThread();
    private final java.util.Queue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();

    /** A task for the game's thread: on it, it runs at once; from another thread it waits for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }
    public Window getWindow() { return window; }
    public DeltaTracker getDeltaTracker() { return DeltaTracker.ONE; }
    /** The connection while in a world, else null. */
    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }
    public SoundManager getSoundManager() { return soundManager; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public ServerData getCurrentServer() { return currentServer; }
    public net.minecraft.client.resources.SkinManager getSkinManager() { return skinManager; }
    public boolean isLocalServer() { return singleplayerServer != null; }
    public Entity getCameraEntity() { return cameraEntity != null ? cameraEntity : player; }
    public void setCameraEntity(Entity entity) { cameraEntity = entity; }
    public int getFps() { return fps; }
    public boolean isRunning() { return running; }
    public void stop() { running = false; }

    /** The game closes: the mods hear that the client is stopping, and the integrated server stops. */
    public void destroy() {
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
        if (singleplayerServer != null) singleplayerServer.halt();
    }

    public static boolean hasShiftDown() {
        return InputConstants.isKeyDown(340) || InputConstants.isKeyDown(344);
    }
    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }
    public User getUser() { return user; }
    public Services services() { return services; }
    public LevelStorageSource getLevelSource() { return levelSource; }
    public WorldOpenFlows createWorldOpenFlows() { return new WorldOpenFlows(this); }

    /** Points the renderers at another level. */
    private void updateLevelInEngines(ClientLevel level) {
        levelRenderer.setLevel(level);
    }

    public void disconnectFromWorld(Component reason) {
        if (singleplayerServer != null) singleplayerServer.halt();
        player = null;
        level = null;
        singleplayerServer = null;
        remoteServer = null;
        currentServer = null;
        console.println("[game] left the world: " + reason.getString());
    }

    /** Starts the integrated server and joins its flat level as a survival player. */
    public void joinSingleplayer(String name) {
        GameProfile profile = new GameProfile(user.profileId(), name);
        singleplayerServer = new IntegratedServer(this, new NameAndId(profile));
        level = new ClientLevel();
        updateLevelInEngines(level);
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

    /** Joins a multiplayer server. With no network, its level is served locally, but the client sees a remote server. */
    public void joinServer(ServerData server) {
        joinSingleplayer(user.name());
        remoteServer = singleplayerServer;
        singleplayerServer = null;
        currentServer = server;
        console.println("[game] joined " + server.name + " (" + server.ip + ")");
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (missTime > 0) missTime--;
        if (gui.screen() != null) gui.screen().tick();
        if (player != null) {
            pick();
            if (gui.screen() == null) handleKeybinds();
            player.tick();
            level.tickEntities(player);
        }
        gameRenderer.tick();
        gui.hud.getChat().tick();
        if (singleplayerServer != null) singleplayerServer.tickServer();
        if (remoteServer != null) remoteServer.tickServer();
        soundManager.tick(false);
        if (level != null) levelRenderer.render();
        // The open screen is drawn each frame too; nothing is shown.
        if (gui.screen() != null) {
            Screen screen = gui.screen();
            GuiGraphicsExtractor g = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
            screen.extractRenderState(g, -1, -1, 1.0f);
            ScreenEvents.afterExtract(screen).invoker().afterExtract(screen, g, -1, -1, 1.0f);
        }
        frames++;
        if (++frameTicks == 20) {
            fps = frames;
            frames = frameTicks = 0;
        }
    }

    private void handleKeybinds() {
        // Letting go of the use button stops using the item.
        if (player.isUsingItem() && !options.keyUse.isDown()) gameMode.releaseUsingItem(player);
        while (options.keyAttack.consumeClick()) startAttack();
        while (options.keyUse.consumeClick()) startUseItem();
        while (options.keyInventory.consumeClick()) player.sendOpenInventory();
        while (options.keyChat.consumeClick()) gui.setScreen(new net.minecraft.client.gui.screens.ChatScreen(""));
        while (options.keyTogglePerspective.consumeClick())
            options.setCameraType(CameraType.values()[(options.getCameraType().ordinal() + 1) % CameraType.values().length]);
        for (int i = 0; i < 9; i++) while (options.keyHotbarSlots[i].consumeClick()) player.getInventory().setSelectedSlot(i);
    }

    /** What the crosshair is on: the nearest entity the look ray meets within the held item's reach. */
    private void pick() {
        Vec3 eye = player.getEyePosition(), end = eye.add(player.getViewVector(1.0f).scale(player.getAttackRangeWith(player.getMainHandItem())));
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
        net.minecraft.world.item.component.PiercingWeapon piercing =
                player.getMainHandItem().get(net.minecraft.core.component.DataComponents.PIERCING_WEAPON);
        if (piercing != null) {
            // A spear jabs along its line, whatever the crosshair is on.
            gameMode.piercingAttack(piercing);
            player.swing(InteractionHand.MAIN_HAND);
            return true;
        }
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
            if (hitResult instanceof EntityHitResult hit
                    && gameMode.interact(player, hit.getEntity(), hand).consumesAction()) return;
            if (gameMode.useItem(player, hand).consumesAction()) return;
        }
    }
}
