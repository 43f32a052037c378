// Stand-in for the game's PermissionProviderCheck: whether a command source has a permission level.
package net.minecraft.server.permissions;

import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;

public record PermissionProviderCheck(int level) implements Predicate<CommandSourceStack> {
    @Override
    public boolean test(CommandSourceStack source) {
        return source.hasPermission(level);
    }
}
