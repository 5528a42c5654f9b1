// Stand-in for Minecraft 1.20.1 Registry: only the members Brimstep calls, plain and real.
package net.minecraft.core;

public interface Registry<T> {
}
