// Stand-in for Minecraft 1.20.1 Holder: only the members Brimstep calls, plain and real.
package net.minecraft.core;

public interface Holder<T> {

    T m_203334_();

    static <T> Holder<T> m_205709_(T value) {
        return () -> value;
    }
}
