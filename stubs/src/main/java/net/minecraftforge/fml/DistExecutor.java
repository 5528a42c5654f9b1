// Stand-in for Forge 47 DistExecutor: only the members Brimstep calls, plain and real.
package net.minecraftforge.fml;

public class DistExecutor {
}
