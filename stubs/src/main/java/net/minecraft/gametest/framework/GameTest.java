// Stand-in for Minecraft 1.20.1 GameTest: only the members Brimstep calls, plain and real.
package net.minecraft.gametest.framework;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
public @interface GameTest {
}
