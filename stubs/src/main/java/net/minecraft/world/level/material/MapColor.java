// Stand-in for Minecraft 1.20.1 MapColor: only the members Brimstep calls, plain and real.
package net.minecraft.world.level.material;

public class MapColor {
}
