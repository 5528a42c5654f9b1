// Stand-in for Forge 47 NetworkRegistry: only the members Brimstep calls, plain and real.
package net.minecraftforge.network;

public class NetworkRegistry {
}
