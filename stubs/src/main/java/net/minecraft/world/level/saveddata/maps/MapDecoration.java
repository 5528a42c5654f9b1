// Stand-in for Minecraft 1.20.1 MapDecoration: only the members Brimstep calls, plain and real.
package net.minecraft.world.level.saveddata.maps;

public class MapDecoration {

    public enum Type {
    }
}
