// Stand-in for the game's ComponentContents: what a text component holds before its siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
}
