// Stand-in for Forge 47 IGuiOverlay: only the members Brimstep calls, plain and real.
package net.minecraftforge.client.gui.overlay;

public interface IGuiOverlay {
}
