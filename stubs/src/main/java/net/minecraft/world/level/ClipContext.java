// Stand-in for Minecraft 1.20.1 ClipContext: only the members Brimstep calls, plain and real.
package net.minecraft.world.level;

public class ClipContext {

    public enum Block {
    }

    public enum Fluid {
    }
}
