// Stand-in for Minecraft 1.20.1 Heightmap: only the members Brimstep calls, plain and real.
package net.minecraft.world.level.levelgen;

public class Heightmap {

    public enum Types {
        MOTION_BLOCKING
    }
}
