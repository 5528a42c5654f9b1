// Stand-in for Forge 47 GameTestHolder: only the members Brimstep calls, plain and real.
package net.minecraftforge.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GameTestHolder {
    // The namespace of the holder's tests and templates.
    String value() default "minecraft";
}
