// Stand-in for Minecraft 1.20.1 TextureSheetParticle: only the members Brimstep calls, plain and real.
package net.minecraft.client.particle;

public abstract class TextureSheetParticle extends Particle {
}
