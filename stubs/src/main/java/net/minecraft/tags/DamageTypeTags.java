// Stand-in for Minecraft 1.20.1 DamageTypeTags: only the members Brimstep calls, plain and real.
package net.minecraft.tags;

public class DamageTypeTags {
}
