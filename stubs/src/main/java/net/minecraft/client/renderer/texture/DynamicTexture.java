// Stand-in for Minecraft 1.20.1 DynamicTexture: only the members Brimstep calls, plain and real.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

// No GL here: an upload is only counted.
public class DynamicTexture implements AutoCloseable {
    private NativeImage pixels;
    public int uploads;

    public DynamicTexture(int width, int height, boolean clear) {
        this.pixels = new NativeImage(width, height, clear);
    }

    public NativeImage m_117991_() {
        return pixels;
    }

    public void m_117985_() {
        uploads++;
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
    }
}
