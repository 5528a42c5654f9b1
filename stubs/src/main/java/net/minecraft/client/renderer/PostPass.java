// Stand-in for Minecraft 1.20.1 PostPass: only the members Brimstep calls, plain and real.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;

public class PostPass implements AutoCloseable {
    private final EffectInstance effect;
    public final RenderTarget inTarget;
    public final RenderTarget outTarget;
    public int runs;

    public PostPass(ResourceManager resources, String name, RenderTarget inTarget, RenderTarget outTarget)
            throws IOException {
        this.effect = new EffectInstance(resources, name);
        this.inTarget = inTarget;
        this.outTarget = outTarget;
    }

    public EffectInstance m_110074_() {
        return effect;
    }

    // No GL here: running the pass only counts it.
    public void process() {
        outTarget.m_83947_(false);
        runs++;
    }

    @Override
    public void close() {
        effect.close();
    }
}
