// Stand-in for Minecraft 1.20.1 PostPass: only the members Brimstep calls, plain and real.
package net.minecraft.client.renderer;

public class PostPass {
}
