// Stand-in for the game's SetBlockCommand and FillCommand: /setblock X Y Z BLOCK [replace|keep] and
// /fill X1 Y1 Z1 X2 Y2 Z2 BLOCK [replace|keep|hollow|outline] set blocks in the server's level, which
// sends the changes to the clients. A coordinate is a whole number, or ~ (~N) from the player's place.
package net.minecraft.server.commands;

import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCommands {
    /** The most blocks one fill may cover, the game's default. */
    static final int MAX_FILL = 32768;

    private BlockCommands() {}

    /** Runs the command if it is setblock or fill; false for any other. */
    public static boolean run(CommandSourceStack source, String command) {
        String[] w = command.trim().split("\\s+");
        boolean fill = w[0].equals("fill");
        if (!fill && !w[0].equals("setblock")) return false;
        try {
            BlockPos a = pos(source, w, 1), b = fill ? pos(source, w, 4) : a;
            BlockState state = BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, w[fill ? 7 : 4], false).blockState();
            String mode = w.length > (fill ? 8 : 5) ? w[fill ? 8 : 5] : "replace";
            if (!(fill ? List.of("replace", "keep", "hollow", "outline") : List.of("replace", "keep")).contains(mode)) {
                throw new CommandSyntaxException("Incorrect argument for command");
            }
            int x0 = Math.min(a.getX(), b.getX()), y0 = Math.min(a.getY(), b.getY()), z0 = Math.min(a.getZ(), b.getZ());
            int x1 = Math.max(a.getX(), b.getX()), y1 = Math.max(a.getY(), b.getY()), z1 = Math.max(a.getZ(), b.getZ());
            long volume = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
            if (volume > MAX_FILL) {
                throw new CommandSyntaxException("Too many blocks in the specified area (maximum " + MAX_FILL + ", specified " + volume + ")");
            }
            ServerLevel level = source.getServer().overworld();
            int changed = 0;
            for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
                BlockPos at = new BlockPos(x, y, z);
                boolean edge = x == x0 || x == x1 || y == y0 || y == y1 || z == z0 || z == z1;
                // Keep fills air only; hollow empties the inside, outline leaves it.
                if (mode.equals("keep") && !level.getBlockState(at).isAir() || mode.equals("outline") && !edge) continue;
                if (level.setBlock(at, mode.equals("hollow") && !edge ? Blocks.AIR.defaultBlockState() : state, 2)) changed++;
            }
            if (changed == 0) throw new CommandSyntaxException(fill ? "No blocks were filled" : "Could not set the block");
            String done = fill ? "Successfully filled " + changed + " block(s)"
                    : "Changed the block at " + a.getX() + ", " + a.getY() + ", " + a.getZ();
            source.sendSuccess(() -> Component.literal(done), true);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage()));
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            source.sendFailure(Component.literal("Unknown or incomplete command, see below for error"));
        }
        return true;
    }

    /** The block at the three coordinates from w[at]. */
    private static BlockPos pos(CommandSourceStack source, String[] w, int at) throws CommandSyntaxException {
        double[] xyz = new double[3];
        for (int i = 0; i < 3; i++) {
            String c = w[at + i];
            if (!c.startsWith("~")) {
                xyz[i] = Integer.parseInt(c);
                continue;
            }
            var from = source.getPlayerOrException();
            xyz[i] = (i == 0 ? from.getX() : i == 1 ? from.getY() : from.getZ()) + (c.length() > 1 ? Double.parseDouble(c.substring(1)) : 0);
        }
        return BlockPos.containing(xyz[0], xyz[1], xyz[2]);
    }
}
