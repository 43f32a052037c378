// Stand-in for the game's world saves: one folder each under saves/.
package net.minecraft.world.level.storage;

import java.nio.file.Files;
import java.nio.file.Path;

public class LevelStorageSource {
    private final Path saves;

    public LevelStorageSource(Path saves) {
        this.saves = saves;
    }

    public Path dir(String world) {
        return saves.resolve(world);
    }

    public boolean levelExists(String world) {
        return Files.isDirectory(dir(world));
    }
}
