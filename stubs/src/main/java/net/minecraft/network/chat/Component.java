// Stand-in for Minecraft 1.20.1 Component: only the members Brimstep calls, plain and real.
package net.minecraft.network.chat;

public interface Component {
}
