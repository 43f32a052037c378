// Stand-in for the game's TagKey: a named tag of a registry.
package net.minecraft.tags;

public record TagKey<T>(String registry, String location) {
    public static <T> TagKey<T> create(String registry, String location) {
        return new TagKey<>(registry, location);
    }
}
