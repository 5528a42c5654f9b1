// Stand-in for Minecraft 1.20.1 RenderSystem: only the members Brimstep calls, plain and real.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
