// Stand-in for Minecraft 1.20.1 ResourceLocation: only the members Brimstep calls, plain and real.
package net.minecraft.resources;

public class ResourceLocation {
}
