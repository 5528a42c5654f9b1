// Stand-in for Forge 47 PrefixGameTestTemplate: only the members Brimstep calls, plain and real.
package net.minecraftforge.gametest;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
public @interface PrefixGameTestTemplate {
}
