// Stand-in for the game's world opening: a world is a folder under saves/, and opening one joins
// a new flat singleplayer level. No world is generated.
package net.minecraft.client.gui.screens.worldselection;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void openWorld(String world, Runnable onFailure) {
        if (!minecraft.getLevelSource().levelExists(world)) {
            onFailure.run();
            return;
        }
        minecraft.joinSingleplayer(minecraft.getUser().name());
        minecraft.console.println("[game] opened world " + world);
    }

    public void createFreshLevel(String world, LevelSettings settings, WorldOptions options,
                                 Function<HolderLookup.Provider, WorldDimensions> dimensions, Screen parent) {
        // The dimensions are built and then dropped, and settings and options go no further than
        // the printed name.
        dimensions.apply(HolderLookup.Provider.of(Map.of("minecraft:worldgen/biome", Biome::new)));
        try {
            Files.createDirectories(minecraft.getLevelSource().dir(world));
        } catch (IOException e) {
            minecraft.gui.setScreen(parent);
            return;
        }
        minecraft.joinSingleplayer(minecraft.getUser().name());
        minecraft.console.println("[game] created world " + world + " (" + settings.levelName() + ")");
    }
}
