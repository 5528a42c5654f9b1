// Stand-in for Minecraft 1.20.1 TrapDoorBlock: only the members Brimstep calls, plain and real.
package net.minecraft.world.level.block;

public class TrapDoorBlock extends Block {

    public TrapDoorBlock(float destroySpeed) {
        super(destroySpeed);
    }
}
