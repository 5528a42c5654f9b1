// Stand-in for Minecraft 1.20.1 ServerChunkCache: only the members Brimstep calls, plain and real.
package net.minecraft.server.level;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.level.chunk.ChunkStatus;

// The stand-in's levels have no chunks to load: every chunk is ready at once.
public class ServerChunkCache {

    public CompletableFuture<Void> m_8431_(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        return CompletableFuture.completedFuture(null);
    }
}
