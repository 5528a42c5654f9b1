// Stand-in for Minecraft 1.20.1 AbstractTickableSoundInstance: only the members Brimstep calls, plain and real.
package net.minecraft.client.resources.sounds;

public abstract class AbstractTickableSoundInstance implements SoundInstance {
}
