// Stand-in for Minecraft 1.20.1 CompoundTag: only the members Brimstep calls, plain and real.
package net.minecraft.nbt;

public class CompoundTag {
}
