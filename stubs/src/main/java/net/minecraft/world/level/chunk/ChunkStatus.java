// Stand-in for Minecraft 1.20.1 ChunkStatus: only the members Brimstep calls, plain and real.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
}
