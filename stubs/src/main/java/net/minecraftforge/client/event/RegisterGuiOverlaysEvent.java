// Stand-in for Forge 47 RegisterGuiOverlaysEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.client.event;

public class RegisterGuiOverlaysEvent extends net.minecraftforge.eventbus.api.Event {
}
