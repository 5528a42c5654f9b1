// Stand-in for Minecraft 1.20.1 ClipContext: only the members Brimstep calls, plain and real.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    final Vec3 from;
    final Vec3 to;
    final Block block;
    final Fluid fluid;
    final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    // Which block shape stops the ray; every stand-in block is a full cube, so both see the same shape.
    public enum Block {
        COLLIDER,
        OUTLINE
    }

    // The stand-in has no fluids, so a ray never stops at one either way.
    public enum Fluid {
        NONE,
        ANY
    }
}
