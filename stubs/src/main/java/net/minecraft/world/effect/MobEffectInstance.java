// Stand-in for Minecraft 1.20.1 MobEffectInstance: only the members Brimstep calls, plain and real.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
