// Stand-in for Minecraft 1.20.1 GameTest: only the members Brimstep calls, plain and real.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    // The structure template the test runs in; an empty namespace means the holder's.
    String templateNamespace() default "";

    String m_177046_() default "";
}
