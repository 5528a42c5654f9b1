// Stand-in for Minecraft 1.20.1 BlockState: only the members Brimstep calls, plain and real.
package net.minecraft.world.level.block.state;

public class BlockState {
}
