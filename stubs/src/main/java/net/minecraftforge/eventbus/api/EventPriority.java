// Stand-in for Forge 47 EventPriority: only the members Brimstep calls, plain and real.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
