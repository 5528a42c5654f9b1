// Stand-in for Forge 47 CapabilityToken: captures the capability's type as an anonymous subclass.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;

public abstract class CapabilityToken<T> {

    String getType() {
        ParameterizedType superType = (ParameterizedType) getClass().getGenericSuperclass();
        return superType.getActualTypeArguments()[0].getTypeName();
    }
}
