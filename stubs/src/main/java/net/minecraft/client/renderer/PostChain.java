// Stand-in for Minecraft 1.20.1 PostChain: only the members Brimstep calls, plain and real.
package net.minecraft.client.renderer;

public class PostChain {
}
