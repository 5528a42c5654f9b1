// Stand-in for Forge 47 Dist: only the members Brimstep calls, plain and real.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
