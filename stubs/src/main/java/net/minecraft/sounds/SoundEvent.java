// Stand-in for Minecraft 1.20.1 SoundEvent: only the members Brimstep calls, plain and real.
package net.minecraft.sounds;

public class SoundEvent {
}
