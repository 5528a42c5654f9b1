// Stand-in for Minecraft 1.20.1 AABB: only the members Brimstep calls, plain and real.
package net.minecraft.world.phys;

public class AABB {
}
