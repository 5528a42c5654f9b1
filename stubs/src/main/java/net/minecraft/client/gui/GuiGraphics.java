// Stand-in for Minecraft 1.20.1 GuiGraphics: only the members Brimstep calls, plain and real.
package net.minecraft.client.gui;

public class GuiGraphics {
}
