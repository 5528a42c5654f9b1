// Stand-in for Minecraft 1.20.1 Registries: only the members Brimstep calls, plain and real.
package net.minecraft.core.registries;

public class Registries {
}
