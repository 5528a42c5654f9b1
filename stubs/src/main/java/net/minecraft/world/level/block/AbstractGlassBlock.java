// Stand-in for Minecraft 1.20.1 AbstractGlassBlock: only the members Brimstep calls, plain and real.
package net.minecraft.world.level.block;

public abstract class AbstractGlassBlock extends Block {

    protected AbstractGlassBlock(float destroySpeed) {
        super(destroySpeed);
    }
}
