package zenlero.compat;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.ItemActivation;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ClientboundLevelChunkPacketData;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.flat.FlatLayerInfo;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * The Minecraft operations whose names keep changing between game versions: one place to fix the port.
 */
public final class Mc {
    /**
     * Fixed per game version, kept beside the calls whose names also change.
     */
    public static final boolean SHIELD_BOUNCES_ATTACKER = false;
    public static final int CRIT_ANIMATION = 1;
    public static final int MAGIC_CRIT_ANIMATION = 2;

    private Mc() {
    }

    /** Fraction through the swing. */
    public static float swing(LivingEntity entity) {
        // A partial tick of 1.0 reads the swing as of the end of this tick, not interpolated
        // between ticks.
        return entity.getSwingAnimation(1.0F);
    }

    /** Drives the swing by hand. */
    public static void setSwing(LivingEntity entity, float fraction) {
        ((SwingPuppet) entity).zenlero$setSwing(fraction);
    }

    /** Drops the swing at once. */
    public static void snapSwing(LivingEntity entity) {
        ((SwingPuppet) entity).zenlero$snapSwing();
    }

    /** Starts the main hand's attack swing. */
    public static void swingArm(LivingEntity entity) {
        // Always the main hand, with the swing style taken from whatever item is held there.
        entity.swing(InteractionHand.MAIN_HAND, entity.getMainHandItem().getAttackAnimation(), false);
    }

    /** A player for this level, built by the game mode from the template's stats and recipe book. */
    public static LocalPlayer createPlayer(Minecraft client, ClientLevel level, LocalPlayer template) {
        // client.gameMode is read without a null check, so call this only while a game mode
        // exists. The new player carries over the template's stats and recipe book.
        return client.gameMode.createPlayer(level, template.getStats(),
                template.getRecipeBook(), new ItemActivation());
    }

    /** Unpacks a chunk into the level's chunk source. */
    public static void loadChunk(ClientLevel level, int chunkX, int chunkZ,
                                 ClientboundLevelChunkPacketData data) {
        level.getChunkSource().replaceWithPacketData(chunkX, chunkZ, data);
    }

    /** Where an interpolation is heading. */
    public static Vec3 interpolationTarget(InterpolationHandler interpolation) {
        // Only the target's position; its rotation is dropped.
        return interpolation.target().position();
    }

    /** Opens a folder in the system's file browser. */
    public static void openFolder(Path folder) {
        Blaze3D.openPath(folder);
    }

    /**
     * A level-particles packet out as plain numbers: position, spread, speed, count, and the two flags
     * as 1 or 0.
     */
    public static double[] particles(ClientboundLevelParticlesPacket packet) {
        // Callers index into this, so the order is fixed: 0–2 position, 3–5 spread, 6 speed, 7
        // count, 8 overrideLimiter, 9 alwaysShow. Always ten entries; the count widens to double
        // exactly.
        return new double[]{ packet.x(), packet.y(), packet.z(),
                packet.xDist(), packet.yDist(), packet.zDist(), packet.xMaxSpeed(),
                packet.count(), packet.overrideLimiter() ? 1 : 0, packet.alwaysShow() ? 1 : 0 };
    }

    /** A level-particles packet's particle. */
    public static ParticleOptions particle(ClientboundLevelParticlesPacket packet) {
        return packet.particle();
    }

    /** Pushes an entity away from an explosion. */
    public static void explosionPush(Entity entity, Vec3 push) {
        entity.pushFromExplosion(push);
    }

    /** A direction in the entity's local frame, turned into world axes by its look quaternion. */
    public static Vec3 lungeDirection(Entity entity, Vec3 local) {
        // JOML writes the result into the fresh Vector3d, so local is left as it was.
        var world = entity.getLookQuaternion().transform(local.x, local.y, local.z, new Vector3d());
        return new Vec3(world.x, world.y, world.z);
    }

    /** The swing a render state shows, as one line. */
    public static String swingOf(ArmedEntityRenderState state) {
        // Float and swing joined by a space: a state cleared by noSwing reads "0.0 null".
        return state.swingAnimation + " " + state.currentSwing;
    }

    /** Clears the render state's swing (cf. {@link #swingOf}). */
    public static void noSwing(ArmedEntityRenderState state) {
        state.swingAnimation = 0.0F;
        state.currentSwing = null;
    }

    /** Whether a key is held. */
    public static boolean keyDown(int key) {
        // Takes a raw key code, not a KeyMapping.
        return InputConstants.isKeyDown(key);
    }

    /** Tells the session service that this account joins the server with the given id. */
    public static void joinServer(String id) throws Exception {
        Minecraft client = Minecraft.getInstance();
        // Sends the signed-in user's profile id and access token. Anything the session service
        // throws reaches the caller.
        client.services().sessionService().joinServer(client.getUser().getProfileId(),
                client.getUser().getAccessToken(), id);
    }

    /** Shows a system toast. */
    public static void toast(String title, String detail) {
        // Title and detail are shown as literal text, not translation keys.
        SystemToast.add(Minecraft.getInstance().gui.toastManager(),
                SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                Component.literal(title), Component.literal(detail));
    }

    /** A coloured chat button that runs a command, with hover text. */
    public static MutableComponent chatButton(String title, String command, String blurb, int color) {
        // color is a packed RGB int, e.g. 0x55FF55 for green. Title and hover text are literal.
        return Component.literal(title).setStyle(Style.EMPTY.withColor(color)
                .withClickEvent(new ClickEvent.RunCommand(command))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(blurb))));
    }

    /** Runs the action when the key is pressed on this screen. */
    public static void onKey(Screen screen, KeyMapping key, Runnable action) {
        // Each call registers one more listener on this screen instance, so calling it twice runs
        // the action twice per press.
        ScreenKeyboardEvents.afterKeyPress(screen).register((s, event) -> {
            if (key.matches(event)) {
                action.run();
            }
        });
    }

    /** Opens the spar world, or creates it in creative and peaceful if it doesn't exist yet. */
    public static void openSparWorld(String world, String name, Screen parent, Runnable onFailure) {
        Minecraft client = Minecraft.getInstance();
        var flows = client.createWorldOpenFlows();
        // An existing world opens as saved; the settings below apply only on first creation.
        if (client.getLevelSource().levelExists(world)) {
            flows.openWorld(world, onFailure);
        } else {
            // WorldOptions(0, false, false): seed 0, no structures, no bonus chest.
            flows.createFreshLevel(world, new LevelSettings(name, GameType.CREATIVE,
                            new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false),
                            false, WorldDataConfiguration.DEFAULT),
                    new WorldOptions(0, false, false),
                    Mc::sparDimensions, parent);
        }
    }

    /** A single bedrock layer in the void biome. */
    private static WorldDimensions sparDimensions(HolderLookup.Provider registries) {
        // Throws if the void biome is missing from the registry.
        Holder<Biome> theVoid = registries.lookupOrThrow(Registries.BIOME).getOrThrow(Biomes.THE_VOID);
        // Only the overworld generator is replaced; the other dimensions keep their normal ones.
        return WorldPresets.createNormalWorldDimensions(registries).replaceOverworldGenerator(registries,
                new FlatLevelSource(sparFlat(theVoid)));
    }

    private static FlatLevelGeneratorSettings sparFlat(Holder<Biome> theVoid) {
        // Built empty first, then given a single bedrock layer one block thick, with no structure
        // overrides.
        return new FlatLevelGeneratorSettings(Optional.empty(), theVoid, java.util.List.of())
                .withBiomeAndLayers(java.util.List.of(new FlatLayerInfo(1, Blocks.BEDROCK)), Optional.empty(),
                        theVoid);
    }

    /** Leaves the world without a prompt. */
    public static void quitToTitle() {
        Minecraft.getInstance().disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
    }

    /** Whether the screen is a loading or connecting screen. */
    public static boolean loadingScreen(Screen screen) {
        // Only these four types count; any other screen, or null, gives false.
        return screen instanceof LevelLoadingScreen
                || screen instanceof GenericMessageScreen
                || screen instanceof ProgressScreen
                || screen instanceof ConnectScreen;
    }
}
