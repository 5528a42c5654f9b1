// Stand-in for Minecraft 1.20.1 InputConstants: only the members Brimstep calls, plain and real.
package com.mojang.blaze3d.platform;

public class InputConstants {

    public enum Type {
    }
}
