// Stand-in for Forge 47 DeferredRegister: only the members Brimstep calls, plain and real.
package net.minecraftforge.registries;

public class DeferredRegister<T> {
}
