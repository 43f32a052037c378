// Stand-in for the game's audio Channel: one OpenAL source a sound plays on. Nothing is heard.
package com.mojang.blaze3d.audio;

public class Channel {
    private final int source;

    public Channel(int source) {
        this.source = source;
    }
}
