// Stand-in for Minecraft 1.20.1 ItemEntity: only the members Brimstep calls, plain and real.
package net.minecraft.world.entity.item;

public class ItemEntity extends net.minecraft.world.entity.Entity {
}
