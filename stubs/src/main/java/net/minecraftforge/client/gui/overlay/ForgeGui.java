// Stand-in for Forge 47 ForgeGui: only the members Brimstep calls, plain and real.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
