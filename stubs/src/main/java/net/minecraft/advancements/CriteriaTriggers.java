// Stand-in for Minecraft 1.20.1 CriteriaTriggers: only the members Brimstep calls, plain and real.
package net.minecraft.advancements;

public class CriteriaTriggers {
}
