// Stand-in for Forge 47 LazyOptional: only the members Brimstep calls, plain and real.
package net.minecraftforge.common.util;

public class LazyOptional<T> {
}
