// Stand-in for Minecraft 1.20.1 RenderTarget: only the members Brimstep calls, plain and real.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int f_83915_;
    public int f_83916_;
    public int writeBinds;

    public RenderTarget(int width, int height) {
        resize(width, height);
    }

    public void resize(int width, int height) {
        f_83915_ = width;
        f_83916_ = height;
    }

    // No GL here: binding for writing is only counted.
    public void m_83947_(boolean setViewport) {
        writeBinds++;
    }
}
