// Stand-in for Minecraft 1.20.1 SoundEvents: only the members Brimstep calls, plain and real.
package net.minecraft.sounds;

public class SoundEvents {
}
