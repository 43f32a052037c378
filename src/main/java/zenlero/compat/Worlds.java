package zenlero.compat;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.world.EnumDifficulty;
import net.minecraft.world.World;
import net.minecraft.world.WorldSettings;
import net.minecraft.world.WorldType;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

/** Helpers for building and editing a client world directly. */
public final class Worlds {
    private Worlds() {}

    /** Build a fresh, daylight-locked, adventure-mode client world. */
    public static WorldClient create(Minecraft client, NetHandlerPlayClient network) {
        // The world is built with seed 0 and no server behind it, so nothing will send it time or
        // chunk data.
        WorldClient world = new WorldClient(network,
                new WorldSettings(0L, WorldSettings.GameType.ADVENTURE, false, false,
                        WorldType.field_77138_c),
                0, EnumDifficulty.NORMAL, client.field_71424_I);
        // The time is fixed at 6000 and the daylight cycle rule is turned off, so the time stays
        // at that value.
        world.func_72877_b(6000L);
        world.func_82736_K().func_82764_b("doDaylightCycle", "false");
        return world;
    }

    /** Load the chunk at the coordinates, returning it for editing. */
    public static Chunk load(WorldClient world, int cx, int cz) {
        // The chunk is loaded before it is fetched, so the returned chunk is the one just loaded
        // and not an empty placeholder.
        world.func_73025_a(cx, cz, true);
        return world.func_72964_e(cx, cz);
    }

    /** Set one block directly in the chunk's section storage. */
    public static void set(Chunk chunk, int x, int y, int z, IBlockState state) {
        ExtendedBlockStorage[] sections = chunk.func_76587_i();
        // The caller passes y from 0 to 16 times the section count minus 1; a negative or higher y
        // throws. For example, y = 70 gives section 4, local y 6.
        int i = y >> 4;
        if (sections[i] == null) {
            // A new section's base height is its index times 16; section 4 starts at y = 64.
            sections[i] = new ExtendedBlockStorage(i << 4, true);
        }
        // Masking wraps world coordinates into the chunk; x = -3 becomes 13.
        sections[i].func_177484_a(x & 15, y & 15, z & 15, state);
    }

    /** Flag the chunk as finished and rebuild its light data. */
    public static void finish(Chunk chunk) {
        // Call only on a loaded chunk; the light rebuild runs last, after both flags are set.
        chunk.func_177446_d(true);
        chunk.func_177421_e(true);
        chunk.func_76603_b();
    }

    /**
     * Apply sky light arrays to the chunk's section stack. A missing section is only created
     * when its incoming light is not uniformly at full brightness.
     */
    public static void skyLight(Chunk chunk, byte[][] light, int first, int base, int count) {
        ExtendedBlockStorage[] sections = chunk.func_76587_i();
        for (int i = 0; i < count; i++) {
            int section = base + i;
            byte[] array = light[first + i];
            // Out-of-range sections are skipped, but their array has already been read.
            if (section < 0 || section >= sections.length) continue;
            if (sections[section] == null) {
                boolean full = true;
                // Every byte at 0xFF means every packed value is full. An empty array also counts
                // as full and creates nothing.
                for (byte value : array) if (value != (byte) 0xFF) { full = false; break; }
                if (full) continue;
                sections[section] = new ExtendedBlockStorage(section << 4, true);
            }
            ExtendedBlockStorage storage = sections[section];
            if (storage.func_76671_l() != null) {
                // 2048 bytes hold one 4-bit value for each of the 16×16×16 blocks.
                System.arraycopy(array, 0, storage.func_76671_l().func_177481_a(), 0, 2048);
            }
        }
    }

    /** Snapshot the raw block data of the sections from base to base + count.
     *  Null when the chunk is missing or empty. */
    public static char[][] copySections(World world, int cx, int cz, int base, int count) {
        // Returns null only when the chunk is absent or reports empty. Otherwise the result has
        // count entries, and an entry is null when its section is out of range, absent or reports
        // empty.
        Chunk chunk = world.func_72964_e(cx, cz);
        if (chunk == null || chunk.func_76621_g()) return null;
        ExtendedBlockStorage[] sections = chunk.func_76587_i();
        char[][] copy = new char[count][];
        boolean any = false;
        for (int i = 0; i < count; i++) {
            int section = base + i;
            if (section < 0 || section >= sections.length) continue;
            if (sections[section] == null || sections[section].func_76663_a()) continue;
            // The snapshot is cloned so later edits to the chunk leave it unchanged.
            copy[i] = sections[section].func_177487_g().clone();
            any = true;
        }
        return any ? copy : new char[count][];
    }

    /** Lay a section snapshot back into the chunk, loading it first. */
    public static void loadSections(WorldClient world, int cx, int cz, char[][] sections, int base) {
        // A null snapshot still loads and finishes the chunk.
        Chunk chunk = load(world, cx, cz);
        if (sections != null) {
            ExtendedBlockStorage[] cells = chunk.func_76587_i();
            for (int i = 0; i < sections.length; i++) {
                int section = base + i;
                if (sections[i] == null || section < 0 || section >= cells.length) continue;
                // Each section is replaced whole with fresh storage, not merged with what was
                // there.
                ExtendedBlockStorage storage = new ExtendedBlockStorage(section << 4, true);
                // The data is cloned so the snapshot can be laid down again later.
                storage.func_177486_a(sections[i].clone());
                storage.func_76672_e(); // recount the section's block references
                cells[section] = storage;
            }
        }
        finish(chunk);
    }

    /** Make the world and player current in the client. */
    public static void show(Minecraft client, WorldClient world, EntityPlayerSP player) {
        // The world is set before the renderers are pointed at it. The renderers may be null, so
        // each is checked.
        client.field_71441_e = world;
        if (client.field_71438_f != null) {
            client.field_71438_f.func_72732_a(world);
        }
        if (client.field_71452_i != null) {
            client.field_71452_i.func_78870_a(world);
        }
        // The player is set before it becomes the view entity.
        client.field_71439_g = player;
        client.func_175607_a(player);
    }
}
