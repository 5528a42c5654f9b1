// Stand-in for Minecraft 1.20.1 InputConstants: only the members Brimstep calls, plain and real.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_B = 66;
    public static final int KEY_K = 75;
    public static final int KEY_U = 85;
    public static final int KEY_V = 86;

    public enum Type {
        KEYSYM
    }
}
