// Stand-in for Minecraft 1.20.1 EntityType: only the members Brimstep calls, plain and real.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
}
