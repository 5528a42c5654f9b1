// Stand-in for Forge 47 INBTSerializable: only the members Brimstep calls, plain and real.
package net.minecraftforge.common.util;

public interface INBTSerializable<T> {

    T serializeNBT();

    void deserializeNBT(T nbt);
}
