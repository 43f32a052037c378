/*
 * Tests the arena's rules one at a time, without starting the program: loadout cleaning and
 * labels, arena files that save, load back or get refused, knockback held for ping or jumped off
 * on landing, and splash-potion falloff. Each test builds its objects directly and asserts on
 * their fields or return values, so no shared state passes between tests beyond the temp folder.
 */
package zenlero.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import zenlero.ghost.GhostSettings;
import zenlero.replay.Terrain;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the arena's jobs rest on, tried on their own. */
class ArenaRulesTest {
    /**
     * A fresh folder for each test, so arena files written here never meet those of another test.
     */
    @TempDir Path dir;

    @Test
    void kitCleaningAndLabels() {
        Kit.Loadout l = new Kit.Loadout();
        // Out-of-range values go in before clean(); the asserts require protection 9 to come back
        // as 4, weapon "bow" as "sword" and sword "stick" as "diamond".
        l.setAll("iron");
        l.protection = 9;
        l.weapon = "bow";
        l.sword = "stick";
        l.clean();
        assertEquals(4, l.protection);
        assertEquals("sword", l.weapon);
        assertEquals("diamond", l.sword);
        Kit.Loadout ghost = l.copy();
        // A copy matches its source piece for piece, so the two labels fold into one label marked
        // "(both)".
        assertTrue(Kit.labels(l, ghost).startsWith(l.label() + " (both)"), Kit.labels(l, ghost));
        // Once piece 0 differs, the labels split into a "you …; ghost …" pair.
        ghost.setPiece(0, "none");
        assertTrue(Kit.labels(l, ghost).startsWith("you " + l.label() + "; ghost "), Kit.labels(l, ghost));
    }

    /**
     * A minimal arena: chunks along x, one along z, one section high, an all-air palette, with the
     * two spawns 8 blocks apart on each axis.
     */
    private static ArenaFile arena(int chunks) {
        ArenaFile a = new ArenaFile();
        a.name = "Test";
        a.youX = 4;
        a.youZ = 4;
        a.ghostX = 12;
        a.ghostZ = 12;
        a.terrain = new Terrain();
        a.terrain.ncx = chunks;
        a.terrain.ncz = 1;
        a.terrain.nsy = 1;
        a.terrain.palette = List.of("minecraft:air");
        return a;
    }

    /**
     * Writes only a gzip header of magic, format and header size, then 64 zero bytes, so the
     * header checks in load can be hit without a real arena behind them.
     */
    private static void raw(Path at, int magic, int headerSize) throws Exception {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(at)))) {
            out.writeInt(magic);
            out.writeInt(ArenaFile.FORMAT);
            out.writeInt(headerSize);
            out.write(new byte[64]);
        }
    }

    @Test
    void savedArenaReadsBackAndBadFilesAreRefused() throws Exception {
        Path good = dir.resolve("a.mclabsarena");
        arena(1).write(good);
        ArenaFile back = ArenaFile.load(good);
        assertNotNull(back);
        assertEquals("Test", back.name);
        assertEquals(12, back.ghostX);
        assertEquals(1, back.terrain.ncx);
        // Wrong magic, a header over 1 MiB, and more than 16 chunks a side are refused.
        Path magic = dir.resolve("b.mclabsarena");
        raw(magic, 0x12345678, 10);
        assertNull(ArenaFile.load(magic));
        Path big = dir.resolve("c.mclabsarena");
        // (1 << 20) + 1 is 1,048,577, one byte past 1 MiB.
        raw(big, ArenaFile.MAGIC, (1 << 20) + 1);
        assertNull(ArenaFile.load(big));
        Path wide = dir.resolve("d.mclabsarena");
        // 17 chunks along x is one past the 16 allowed, though the file itself writes without
        // error.
        arena(17).write(wide);
        assertNull(ArenaFile.load(wide));
        // The two '!' are dropped and the extension appended, while the space is kept.
        assertEquals("My Arena.mclabsarena", ArenaFile.fileName("My Arena!!"));
    }

    @Test
    void heldKnockbackAndJumpReset() {
        ArenaGhost ghost = new ArenaGhost(new ClientLevel(), new GhostSettings());
        // Half a 200 ms ping late: held for two ticks, then applied when it comes in.
        ghost.settings.pingMs = 200;
        ghost.knockback(0.4, 1, 0, null, 0, false);
        assertEquals(Vec3.ZERO, ghost.getDeltaMovement());
        assertEquals(2, ghost.knockIn);
        assertEquals(1, ghost.lateKnocks.size());
        // The held knockbacks are run by hand here; with an x ratio of 1 the push must come out
        // along negative x.
        ghost.knocking = true;
        ghost.lateKnocks.forEach(Runnable::run);
        assertTrue(ghost.getDeltaMovement().x < 0, ghost.getDeltaMovement().toString());
        // Without ping it lands at once, and an auto-reset ghost on the ground jumps it off.
        ArenaGhost reset = new ArenaGhost(new ClientLevel(), new GhostSettings());
        reset.settings.autoReset = true;
        reset.setOnGround(true);
        reset.knockback(0.4, 0, 1, null, 0, false);
        // 0.42 is the vanilla jump speed, so the reset shows up as a jump in y while the push
        // along z still applies.
        assertEquals(0.42, reset.getDeltaMovement().y, 1e-9);
        assertTrue(reset.getDeltaMovement().z < 0);
    }

    @Test
    void potionFalloff() {
        // Harming I falls off to 3 two blocks out (rounded); II doubles it; nothing past four blocks.
        assertEquals(3, ArenaPotions.harmAt(2, 0));
        // Harming II at one block comes out as 9.
        assertEquals(9, ArenaPotions.harmAt(1, 1));
        assertEquals(0, ArenaPotions.harmAt(6, 1));
    }
}
