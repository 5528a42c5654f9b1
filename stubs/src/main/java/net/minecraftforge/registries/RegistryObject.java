// Stand-in for Forge 47 RegistryObject: only the members Brimstep calls, plain and real.
package net.minecraftforge.registries;

public class RegistryObject<T> {
}
