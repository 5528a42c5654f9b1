// Stand-in for Minecraft 1.20.1 DustParticleOptions: only the members Brimstep calls, plain and real.
package net.minecraft.core.particles;

public class DustParticleOptions implements ParticleOptions {
}
