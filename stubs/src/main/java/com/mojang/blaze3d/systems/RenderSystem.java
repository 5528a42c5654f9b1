// Stand-in for Minecraft 1.20.1 RenderSystem: only the members Brimstep calls, plain and real.
package com.mojang.blaze3d.systems;

// No GL here: the render state is only remembered.
public class RenderSystem {
    public static boolean blend;
    public static boolean cull = true;
    public static boolean depthMask = true;

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void depthMask(boolean write) {
        depthMask = write;
    }
}
