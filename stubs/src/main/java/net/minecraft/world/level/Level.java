// Stand-in for Minecraft 1.20.1 Level: only the members Brimstep calls, plain and real.
package net.minecraft.world.level;

public abstract class Level {

    public enum ExplosionInteraction {
    }
}
