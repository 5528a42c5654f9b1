// Stand-in for Forge 47 MinecraftForge: only the members Brimstep calls, plain and real.
package net.minecraftforge.common;

public class MinecraftForge {
}
