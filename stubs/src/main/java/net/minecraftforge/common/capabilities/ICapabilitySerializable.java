// Stand-in for Forge 47 ICapabilitySerializable: only the members Brimstep calls, plain and real.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.INBTSerializable;

public interface ICapabilitySerializable<T> extends ICapabilityProvider, INBTSerializable<T> {
}
