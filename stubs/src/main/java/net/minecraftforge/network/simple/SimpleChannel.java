// Stand-in for Forge 47 SimpleChannel: only the members Brimstep calls, plain and real.
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
