// Stand-in for Minecraft 1.20.1 Projectile: only the members Brimstep calls, plain and real.
package net.minecraft.world.entity.projectile;

public abstract class Projectile extends net.minecraft.world.entity.Entity {
}
