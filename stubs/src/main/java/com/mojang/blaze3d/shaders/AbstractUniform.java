// Stand-in for Minecraft 1.20.1 AbstractUniform: only the members Brimstep calls, plain and real.
package com.mojang.blaze3d.shaders;

// The base uniform ignores values; Uniform keeps them.
public class AbstractUniform {

    public void m_5985_(float value) {
    }
}
