// Stand-in for blaze3d's Window: a fixed size at GUI scale 2. Nothing is shown.
package com.mojang.blaze3d.platform;

public class Window {
    private int width = 854, height = 480;

    public int getGuiScaledWidth() { return width / 2; }
    public int getGuiScaledHeight() { return height / 2; }

    public void setWindowed(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
