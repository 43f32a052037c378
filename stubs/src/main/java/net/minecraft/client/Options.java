// Stand-in for the game's Options: the key mappings and the settings the client reads.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * Only the key bindings are saved and loaded here: each mapping is stored as a "key_" line and
 * read back the same way.
 */
public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", 'W', "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", 'A', "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", 'S', "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", 'D', "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", 32, "key.categories.movement");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 340, "key.categories.movement");
    public final KeyMapping keySprint = new KeyMapping("key.sprint", 341, "key.categories.movement");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping keyPlayerList = new KeyMapping("key.playerlist", 258, "key.categories.multiplayer");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 'E', "key.categories.inventory");
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    public final KeyMapping keyChat = new KeyMapping("key.chat", 'T', "key.categories.multiplayer");
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", 294, "key.categories.misc");
    public final KeyMapping[] keyMappings;
    public boolean pauseOnLostFocus = true;
    private final OptionInstance<Boolean> toggleCrouch = new OptionInstance<>(false);
    private final OptionInstance<Boolean> toggleSprint = new OptionInstance<>(false);
    private final OptionInstance<AttackIndicatorStatus> attackIndicator = new OptionInstance<>(AttackIndicatorStatus.CROSSHAIR);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    private final File optionsFile;

    public Options(Minecraft minecraft, File gameDirectory) {
        this.optionsFile = new File(gameDirectory, "options.txt");
        for (int i = 0; i < 9; i++) keyHotbarSlots[i] = new KeyMapping("key.hotbar." + (i + 1), '1' + i, "key.categories.inventory");
        // The game's list holds many more keys, such as drop and screenshot; only these 22 are
        // here, so load and save see no others.
        this.keyMappings = new KeyMapping[] {keyAttack, keyUse, keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift,
                keySprint, keyPlayerList, keyInventory, keyChat, keyTogglePerspective, keyHotbarSlots[0], keyHotbarSlots[1], keyHotbarSlots[2],
                keyHotbarSlots[3], keyHotbarSlots[4], keyHotbarSlots[5], keyHotbarSlots[6], keyHotbarSlots[7], keyHotbarSlots[8]};
        load();
    }

    /** Reads the keys back from options.txt, "key_NAME:KEY" a line. */
    public void load() {
        if (!optionsFile.exists()) return;
        try {
            // Only lines starting with key_ are read here; the game's load reads every setting in
            // the file.
            for (String line : Files.readAllLines(optionsFile.toPath())) {
                int colon = line.indexOf(':');
                if (!line.startsWith("key_") || colon < 0) continue;
                for (KeyMapping km : keyMappings) {
                    if (km.getName().equals(line.substring(4, colon))) km.setKey(InputConstants.getKey(line.substring(colon + 1)));
                }
            }
        } catch (IOException e) {
            System.err.println("Failed to load options: " + e);
        }
        KeyMapping.resetMapping();
    }

    /**
     * Writes only the key lines over the whole file, so any other setting in it is dropped; the
     * game's save writes every setting.
     */
    public void save() {
        StringBuilder out = new StringBuilder();
        for (KeyMapping km : keyMappings) out.append("key_").append(km.getName()).append(':').append(km.saveString()).append('\n');
        try {
            Files.writeString(optionsFile.toPath(), out);
        } catch (IOException e) {
            System.err.println("Failed to save options: " + e);
        }
    }

    public OptionInstance<Boolean> toggleCrouch() { return toggleCrouch; }
    public OptionInstance<Boolean> toggleSprint() { return toggleSprint; }
    public OptionInstance<AttackIndicatorStatus> attackIndicator() { return attackIndicator; }
    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType cameraType) { this.cameraType = cameraType; }

    /** The render distance in chunks, as the server and the option agree on it. */
    public int getEffectiveRenderDistance() { return 12; }
}
