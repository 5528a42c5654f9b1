// Stand-in for Minecraft 1.20.1 HitResult: only the members Brimstep calls, plain and real.
package net.minecraft.world.phys;

public abstract class HitResult {

    public enum Type {
    }
}
