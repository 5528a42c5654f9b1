// Stand-in for Forge 47 ModList: only the members Brimstep calls, plain and real.
package net.minecraftforge.fml;

public class ModList {
}
