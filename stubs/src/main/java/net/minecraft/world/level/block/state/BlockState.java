// Stand-in for Minecraft 1.20.1 BlockState: only the members Brimstep calls, plain and real.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

// One state per block: the stand-in has no block properties.
public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    public boolean m_60713_(Block other) {
        return block == other;
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return tag.contains(block.getId());
    }

    public float m_60800_(Level level, BlockPos pos) {
        return block.getDestroySpeed();
    }

    // Every non-air block collides as a full cube.
    public VoxelShape m_60812_(Level level, BlockPos pos) {
        return m_60795_() ? Shapes.empty() : Shapes.block();
    }

    public boolean m_280296_() {
        return !m_60795_();
    }

    @Override
    public String toString() {
        return "BlockState{" + block.getId() + "}";
    }
}
