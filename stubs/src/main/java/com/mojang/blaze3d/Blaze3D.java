// Stand-in for blaze3d's platform helpers: opening a folder only says which.
package com.mojang.blaze3d;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

public final class Blaze3D {
    private Blaze3D() {}

    public static void openPath(Path path) {
        Minecraft.getInstance().console.println("[game] opens folder " + path);
    }
}
