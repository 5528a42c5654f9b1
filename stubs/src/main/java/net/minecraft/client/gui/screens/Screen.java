// Stand-in for Minecraft 1.20.1 Screen: only the members Brimstep calls, plain and real.
package net.minecraft.client.gui.screens;

public abstract class Screen {
}
