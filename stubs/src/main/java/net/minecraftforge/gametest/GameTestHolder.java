// Stand-in for Forge 47 GameTestHolder: only the members Brimstep calls, plain and real.
package net.minecraftforge.gametest;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
public @interface GameTestHolder {
}
