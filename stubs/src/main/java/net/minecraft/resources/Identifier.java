// Stand-in for the game's Identifier: a namespace and a path, "minecraft" when none is given.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    /** "ns:path", or "path" in the minecraft namespace. */
    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? withDefaultNamespace(id) : new Identifier(id.substring(0, colon), id.substring(colon + 1));
    }

    /** Like parse, but null when the namespace or path has a character ids can't have. */
    public static Identifier tryParse(String id) {
        Identifier parsed = parse(id);
        return parsed.namespace.matches("[a-z0-9_.-]+") && parsed.path.matches("[a-z0-9/._-]+") ? parsed : null;
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    @Override
    public String toString() { return namespace + ":" + path; }
}
