// Stand-in for Minecraft's input constants (blaze3d): the key code layer the stand-in game offers.
package com.mojang.blaze3d.platform;

public final class InputConstants {

    private InputConstants() {
    }

    /** GLFW key codes only: the stand-in game has no SDL scancodes. */
    public enum Type {
        KEYSYM
    }
}
