// Stand-in for Minecraft 1.20.1 VoxelShape: only the members Brimstep calls, plain and real.
package net.minecraft.world.phys.shapes;

// A block's shape: the stand-in's blocks are either a full cube or nothing.
public final class VoxelShape {
    private final boolean empty;

    VoxelShape(boolean empty) {
        this.empty = empty;
    }

    public boolean m_83281_() {
        return empty;
    }
}
