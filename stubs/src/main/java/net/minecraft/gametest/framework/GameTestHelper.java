// Stand-in for Minecraft 1.20.1 GameTestHelper: only the members Brimstep calls, plain and real.
package net.minecraft.gametest.framework;

public class GameTestHelper {
}
