// Stand-in for Forge 47 IEventBus: only the members Brimstep calls, plain and real.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
}
