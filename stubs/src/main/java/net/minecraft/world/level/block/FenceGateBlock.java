// Stand-in for Minecraft 1.20.1 FenceGateBlock: only the members Brimstep calls, plain and real.
package net.minecraft.world.level.block;

public class FenceGateBlock extends Block {

    public FenceGateBlock(float destroySpeed) {
        super(destroySpeed);
    }
}
