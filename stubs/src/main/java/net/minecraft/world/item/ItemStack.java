// Stand-in for Minecraft 1.20.1 ItemStack: only the members Brimstep calls, plain and real.
package net.minecraft.world.item;

public final class ItemStack {
}
