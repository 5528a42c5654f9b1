// Stand-in for Minecraft 1.20.1 TagKey: only the members Brimstep calls, plain and real.
package net.minecraft.tags;

public class TagKey<T> {
}
