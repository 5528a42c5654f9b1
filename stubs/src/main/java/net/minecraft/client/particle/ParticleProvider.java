// Stand-in for Minecraft 1.20.1 ParticleProvider: only the members Brimstep calls, plain and real.
package net.minecraft.client.particle;

public interface ParticleProvider<T extends net.minecraft.core.particles.ParticleOptions> {
}
