// Stand-in for Minecraft 1.20.1 Enemy: only the members Brimstep calls, plain and real.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
