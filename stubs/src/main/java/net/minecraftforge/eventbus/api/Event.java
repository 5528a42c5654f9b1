// Stand-in for Forge 47 Event: only the members Brimstep calls, plain and real.
package net.minecraftforge.eventbus.api;

public class Event {
}
