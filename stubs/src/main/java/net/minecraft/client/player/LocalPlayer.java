// Stand-in for the game's LocalPlayer: the player this client steers, moved by the movement keys.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.HorseInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.entity.animal.equine.AbstractHorse;

/**
 * Reads the movement keys straight from the options each tick, where the game uses a separate
 * input object.
 */
public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    private final Minecraft minecraft;
    private final StatsCounter stats;
    private final ClientRecipeBook recipeBook;
    private boolean wasSprinting;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, StatsCounter stats,
                       ClientRecipeBook recipeBook, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
        this.connection = connection;
        this.stats = stats;
        this.recipeBook = recipeBook;
    }

    /** Opens the inventory: the ridden horse's, else the player's own. */
    public void sendOpenInventory() {
        // Opens the screen here, while the game's method only sends the server a request to open
        // the inventory.
        minecraft.gui.setScreen(getVehicle() instanceof AbstractHorse horse ? new HorseInventoryScreen(horse) : new InventoryScreen());
    }

    /** Asks the server to bring the dead player back. */
    public void respawn() {
        connection.send(new ServerboundClientCommandPacket(ServerboundClientCommandPacket.Action.PERFORM_RESPAWN));
    }

    public StatsCounter getStats() { return stats; }
    public ClientRecipeBook getRecipeBook() { return recipeBook; }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) minecraft.gui.hud.setOverlayMessage(message, false);
        else minecraft.gui.hud.getChat().addMessage(message);
    }

    @Override
    public void tick() {
        Options o = minecraft.options;
        zza = (o.keyUp.isDown() ? 1 : 0) - (o.keyDown.isDown() ? 1 : 0);
        xxa = (o.keyLeft.isDown() ? 1 : 0) - (o.keyRight.isDown() ? 1 : 0);
        setJumping(o.keyJump.isDown());
        setShiftKeyDown(o.keyShift.isDown());
        if (o.keySprint.isDown() && zza > 0) setSprinting(true);
        else if (zza <= 0) setSprinting(false);
        super.tick();
        sendPosition();
    }

    /** Tells the server where the player is now, and when it starts or stops sprinting. */
    private void sendPosition() {
        if (isSprinting() != wasSprinting) {
            wasSprinting = isSprinting();
            connection.send(new ServerboundPlayerCommandPacket(getId(), wasSprinting
                    ? ServerboundPlayerCommandPacket.Action.START_SPRINTING : ServerboundPlayerCommandPacket.Action.STOP_SPRINTING));
        }
        // Sends a move packet every tick, where the game sends one only after movement or as a
        // periodic reminder.
        connection.send(new ServerboundMovePlayerPacket(getX(), getY(), getZ(), getYRot(), getXRot(), onGround()));
    }
}
