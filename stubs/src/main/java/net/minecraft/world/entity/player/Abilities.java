// Stand-in for Minecraft 1.20.1 Abilities: only the members Brimstep calls, plain and real.
package net.minecraft.world.entity.player;

public class Abilities {
}
