// Stand-in for Minecraft 1.20.1 DamageType: only the members Brimstep calls, plain and real.
package net.minecraft.world.damagesource;

public class DamageType {
}
