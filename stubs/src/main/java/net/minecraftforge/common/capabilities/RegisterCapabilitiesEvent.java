// Stand-in for Forge 47 RegisterCapabilitiesEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.eventbus.api.Event;

public class RegisterCapabilitiesEvent extends Event {

    public void register(Class<?> type) {
        CapabilityManager.get(type.getName()).markRegistered();
    }
}
