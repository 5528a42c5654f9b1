// Stand-in for Minecraft 1.20.1 Rarity: only the members Brimstep calls, plain and real.
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    EPIC
}
