// Stand-in for Minecraft 1.20.1 ExperienceOrb: only the members Brimstep calls, plain and real.
package net.minecraft.world.entity;

public class ExperienceOrb extends Entity {
}
