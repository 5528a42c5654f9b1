// Stand-in for Forge 47 RegisterKeyMappingsEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.client.event;

public class RegisterKeyMappingsEvent extends net.minecraftforge.eventbus.api.Event {
}
