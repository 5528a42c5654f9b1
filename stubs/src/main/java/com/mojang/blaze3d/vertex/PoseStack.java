// Stand-in for Minecraft 1.20.1 PoseStack: only the members Brimstep calls, plain and real.
package com.mojang.blaze3d.vertex;

public class PoseStack {

    public static final class Pose {
    }
}
