// Stand-in for Minecraft 1.20.1 RandomSource: only the members Brimstep calls, plain and real.
package net.minecraft.util;

public interface RandomSource {
}
