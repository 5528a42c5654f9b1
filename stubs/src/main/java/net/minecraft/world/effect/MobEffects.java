// Stand-in for Minecraft 1.20.1 MobEffects: only the members Brimstep calls, plain and real.
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect f_19597_ = new MobEffect("effect.minecraft.slowness");
    public static final MobEffect f_19610_ = new MobEffect("effect.minecraft.blindness");
}
