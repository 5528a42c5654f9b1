// Stand-in for Minecraft 1.20.1 RenderTarget: only the members Brimstep calls, plain and real.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
}
