// Stand-in for Minecraft 1.20.1 BlockParticleOption: only the members Brimstep calls, plain and real.
package net.minecraft.core.particles;

public class BlockParticleOption implements ParticleOptions {
}
