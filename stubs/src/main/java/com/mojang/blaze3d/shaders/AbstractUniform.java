// Stand-in for Minecraft 1.20.1 AbstractUniform: only the members Brimstep calls, plain and real.
package com.mojang.blaze3d.shaders;

public class AbstractUniform {
}
