// Stand-in for Minecraft 1.20.1 Monster: only the members Brimstep calls, plain and real.
package net.minecraft.world.entity.monster;

public abstract class Monster extends net.minecraft.world.entity.Mob implements Enemy {
}
