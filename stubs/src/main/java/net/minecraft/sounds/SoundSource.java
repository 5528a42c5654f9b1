// Stand-in for Minecraft 1.20.1 SoundSource: only the members Brimstep calls, plain and real.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    BLOCKS,
    PLAYERS
}
