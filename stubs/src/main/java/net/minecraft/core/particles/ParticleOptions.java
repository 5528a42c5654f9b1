// Stand-in for Minecraft 1.20.1 ParticleOptions: only the members Brimstep calls, plain and real.
package net.minecraft.core.particles;

public interface ParticleOptions {

    ParticleType<?> m_6012_();
}
