/*
 * Starts the program through Start.run on two actions and checks that the game joined a level,
 * that the entrypoint printed its message and that the mixin added SwingPuppet.
 */
package zenlero;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir Path dir;

    @Test
    void startsTheModInTheGameWithItsMixins() throws Exception {
        String out = Start.run(dir, "/help", "tick 2");
        assertTrue(out.contains("[game] joined a flat singleplayer level"), out);
        // The entrypoint ran, and LivingEntitySwingMixin made every living entity a SwingPuppet.
        assertTrue(out.contains("[ZenleRo] client started"), out);
        // Checks the interfaces of LivingEntity as the program's own loader loaded it.
        assertTrue(Arrays.asList(Start.loaded("net.minecraft.world.entity.LivingEntity").getInterfaces())
                .contains(Start.loaded("zenlero.compat.SwingPuppet")), "LivingEntitySwingMixin was not applied");
    }
}
