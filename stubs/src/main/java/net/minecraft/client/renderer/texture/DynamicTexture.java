// Stand-in for Minecraft 1.20.1 DynamicTexture: only the members Brimstep calls, plain and real.
package net.minecraft.client.renderer.texture;

public class DynamicTexture {
}
