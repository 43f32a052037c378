// Stand-in for the game's ResourceKey: a registry and a name in it.
package net.minecraft.resources;

public record ResourceKey<T>(String registry, String location) {
    public static <T> ResourceKey<T> create(String registry, String location) {
        return new ResourceKey<>(registry, location);
    }
}
