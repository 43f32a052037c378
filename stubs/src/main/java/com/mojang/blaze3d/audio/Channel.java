// Stand-in for the game's Channel: one source of the audio library, known by its number. Nothing is heard.
package com.mojang.blaze3d.audio;

public class Channel {
    private static int sources;

    private final int source;

    private Channel(int source) {
        this.source = source;
    }

    /** A channel on a new source. */
    public static Channel create() {
        return new Channel(++sources);
    }
}
