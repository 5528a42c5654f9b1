// Stand-in for Minecraft 1.20.1 ArmorStand: only the members Brimstep calls, plain and real.
package net.minecraft.world.entity.decoration;

public class ArmorStand extends net.minecraft.world.entity.LivingEntity {
}
