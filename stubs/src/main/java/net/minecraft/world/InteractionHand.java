// Stand-in for Minecraft 1.20.1 InteractionHand: only the members Brimstep calls, plain and real.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
