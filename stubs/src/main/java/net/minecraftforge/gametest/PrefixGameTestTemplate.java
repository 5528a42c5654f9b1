// Stand-in for Forge 47 PrefixGameTestTemplate: only the members Brimstep calls, plain and real.
package net.minecraftforge.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface PrefixGameTestTemplate {
    // Whether template names get the lower-case class name and a dot in front.
    boolean value() default true;
}
