// Stand-in for Minecraft 1.20.1 IronBarsBlock: only the members Brimstep calls, plain and real.
package net.minecraft.world.level.block;

public class IronBarsBlock extends Block {

    public IronBarsBlock(float destroySpeed) {
        super(destroySpeed);
    }
}
