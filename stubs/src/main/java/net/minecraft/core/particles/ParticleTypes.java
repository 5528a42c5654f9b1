// Stand-in for Minecraft 1.20.1 ParticleTypes: only the members Brimstep calls, plain and real.
package net.minecraft.core.particles;

public class ParticleTypes {
}
