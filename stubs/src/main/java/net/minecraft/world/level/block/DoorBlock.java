// Stand-in for Minecraft 1.20.1 DoorBlock: only the members Brimstep calls, plain and real.
package net.minecraft.world.level.block;

public class DoorBlock extends Block {

    public DoorBlock(float destroySpeed) {
        super(destroySpeed);
    }
}
