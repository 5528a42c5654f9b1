// Stand-in for Forge 47 RegisterParticleProvidersEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.client.event;

public class RegisterParticleProvidersEvent extends net.minecraftforge.eventbus.api.Event {
}
