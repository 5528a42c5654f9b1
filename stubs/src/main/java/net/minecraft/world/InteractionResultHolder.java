// Stand-in for Minecraft 1.20.1 InteractionResultHolder: only the members Brimstep calls, plain and real.
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
