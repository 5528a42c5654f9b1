// Stand-in for Minecraft 1.20.1 SoundInstance: only the members Brimstep calls, plain and real.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
