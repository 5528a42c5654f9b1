// Stand-in for Minecraft 1.20.1 MultiBufferSource: only the members Brimstep calls, plain and real.
package net.minecraft.client.renderer;

public interface MultiBufferSource {

    public static class BufferSource implements MultiBufferSource {
    }
}
