// Stand-in for Minecraft 1.20.1 Entity: only the members Brimstep calls, plain and real.
package net.minecraft.world.entity;

public abstract class Entity {
}
