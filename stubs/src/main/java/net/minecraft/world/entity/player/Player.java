// Stand-in for Minecraft 1.20.1 Player: only the members Brimstep calls, plain and real.
package net.minecraft.world.entity.player;

public abstract class Player extends net.minecraft.world.entity.LivingEntity {
}
