// Stand-in for Forge 47 Mod: only the members Brimstep calls, plain and real.
package net.minecraftforge.fml.common;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
public @interface Mod {

    public @interface EventBusSubscriber {
    }
}
