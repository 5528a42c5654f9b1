// Stand-in for Minecraft 1.20.1 DamageSource: only the members Brimstep calls, plain and real.
package net.minecraft.world.damagesource;

public class DamageSource {
}
