// Stand-in for Minecraft 1.20.1 FriendlyByteBuf: only the members Brimstep calls, plain and real.
package net.minecraft.network;

public class FriendlyByteBuf {
}
