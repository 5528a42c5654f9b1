// Stand-in for Minecraft 1.20.1 EntityHitResult: only the members Brimstep calls, plain and real.
package net.minecraft.world.phys;

public class EntityHitResult extends HitResult {
}
