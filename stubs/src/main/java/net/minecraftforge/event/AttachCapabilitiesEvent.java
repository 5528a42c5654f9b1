// Stand-in for Forge 47 AttachCapabilitiesEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.event;

public class AttachCapabilitiesEvent<T> extends net.minecraftforge.eventbus.api.Event {
}
