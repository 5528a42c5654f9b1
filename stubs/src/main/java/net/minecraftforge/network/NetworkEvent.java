// Stand-in for Forge 47 NetworkEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.network;

public class NetworkEvent {

    public static class Context {
    }
}
