// Stand-in for the game's ServerAddress: a host and port parsed from "host[:port]".
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String host, int port) {
    public static ServerAddress parseString(String text) {
        int colon = text.lastIndexOf(':');
        if (colon < 0) return new ServerAddress(text, 25565);
        try {
            return new ServerAddress(text.substring(0, colon), Integer.parseInt(text.substring(colon + 1)));
        } catch (NumberFormatException e) {
            return new ServerAddress(text, 25565);
        }
    }

}
