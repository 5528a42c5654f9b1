// Stand-in for Forge 47 ForgeRegistries: only the members Brimstep calls, plain and real.
package net.minecraftforge.registries;

public class ForgeRegistries {
}
