// Stand-in for Minecraft 1.20.1 WorldBorder: only the members Brimstep calls, plain and real.
package net.minecraft.world.level.border;

public class WorldBorder {
}
