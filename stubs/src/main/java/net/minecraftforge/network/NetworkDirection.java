// Stand-in for Forge 47 NetworkDirection: only the members Brimstep calls, plain and real.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}
