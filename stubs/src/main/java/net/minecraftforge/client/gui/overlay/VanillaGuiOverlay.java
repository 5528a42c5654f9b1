// Stand-in for Forge 47 VanillaGuiOverlay: only the members Brimstep calls, plain and real.
package net.minecraftforge.client.gui.overlay;

public enum VanillaGuiOverlay {
}
