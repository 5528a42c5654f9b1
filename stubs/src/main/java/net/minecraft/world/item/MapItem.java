// Stand-in for Minecraft 1.20.1 MapItem: only the members Brimstep calls, plain and real.
package net.minecraft.world.item;

public class MapItem extends Item {
}
