// Stand-in for Forge 47 PartEntity: only the members Brimstep calls, plain and real.
package net.minecraftforge.entity;

public abstract class PartEntity<T extends net.minecraft.world.entity.Entity> extends net.minecraft.world.entity.Entity {
}
