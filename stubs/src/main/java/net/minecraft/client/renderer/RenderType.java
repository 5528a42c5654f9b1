// Stand-in for Minecraft 1.20.1 RenderType: only the members Brimstep calls, plain and real.
package net.minecraft.client.renderer;

public abstract class RenderType {

    public static final class CompositeState {
    }
}
