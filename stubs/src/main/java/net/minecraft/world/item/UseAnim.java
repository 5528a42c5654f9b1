// Stand-in for Minecraft 1.20.1 UseAnim: only the members Brimstep calls, plain and real.
package net.minecraft.world.item;

public enum UseAnim {
    NONE,
    BOW
}
