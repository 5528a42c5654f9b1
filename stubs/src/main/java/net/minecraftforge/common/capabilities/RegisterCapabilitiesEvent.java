// Stand-in for Forge 47 RegisterCapabilitiesEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.common.capabilities;

public class RegisterCapabilitiesEvent extends net.minecraftforge.eventbus.api.Event {
}
