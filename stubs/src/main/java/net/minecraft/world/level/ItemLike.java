// Stand-in for Minecraft 1.20.1 ItemLike: only the members Brimstep calls, plain and real.
package net.minecraft.world.level;

public interface ItemLike {
}
