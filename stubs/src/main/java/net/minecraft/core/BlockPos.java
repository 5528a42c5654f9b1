// Stand-in for Minecraft 1.20.1 BlockPos: only the members Brimstep calls, plain and real.
package net.minecraft.core;

public class BlockPos {

    public static class MutableBlockPos extends BlockPos {
    }
}
