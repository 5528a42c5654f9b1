// Stand-in for Forge 47 PacketDistributor: only the members Brimstep calls, plain and real.
package net.minecraftforge.network;

public class PacketDistributor<T> {
}
