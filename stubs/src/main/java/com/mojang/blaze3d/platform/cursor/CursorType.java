// Stand-in for blaze3d's CursorType: a mouse cursor shape.
package com.mojang.blaze3d.platform.cursor;

public record CursorType(String name) {}
