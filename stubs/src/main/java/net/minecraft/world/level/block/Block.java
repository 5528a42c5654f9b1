// Stand-in for Minecraft 1.20.1 Block: only the members Brimstep calls, plain and real.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class Block {
    private final float destroySpeed;
    private final BlockState defaultState;

    // destroySpeed: the block's hardness (-1 = unbreakable).
    public Block(float destroySpeed) {
        this.destroySpeed = destroySpeed;
        this.defaultState = new BlockState(this);
    }

    public final BlockState m_49966_() {
        return defaultState;
    }

    public float getDestroySpeed() {
        return destroySpeed;
    }

    // The registry id (e.g. minecraft:stone) that tags name.
    public ResourceLocation getId() {
        return ForgeRegistries.BLOCKS.getKey(this);
    }

    @Override
    public String toString() {
        return "Block{" + getId() + "}";
    }
}
