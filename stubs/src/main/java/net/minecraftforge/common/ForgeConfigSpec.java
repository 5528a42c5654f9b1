// Stand-in for Forge 47 ForgeConfigSpec: only the members Brimstep calls, plain and real.
package net.minecraftforge.common;

public class ForgeConfigSpec {

    public static class Builder {
    }

    public static class EnumValue<T extends Enum<T>> {
    }
}
