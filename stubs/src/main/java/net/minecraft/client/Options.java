// Stand-in for the game's Options: the key mappings and the settings the client reads.
package net.minecraft.client;

import java.io.File;

import com.mojang.blaze3d.platform.InputConstants;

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
    public final KeyMapping[] keyMappings;

    public Options(Minecraft minecraft, File gameDirectory) {
        this.keyMappings = new KeyMapping[] {keyAttack, keyUse, keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift,
                keySprint, keyPlayerList};
        load();
    }

    public void load() {}

    /** The render distance in chunks, as the server and the option agree on it. */
    public int getEffectiveRenderDistance() { return 12; }
}
