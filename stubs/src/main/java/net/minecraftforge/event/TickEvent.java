// Stand-in for Forge 47 TickEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.event;

public class TickEvent extends net.minecraftforge.eventbus.api.Event {

    public enum Phase {
    }

    public static class ClientTickEvent extends TickEvent {
    }

    public static class ServerTickEvent extends TickEvent {
    }

    public static class PlayerTickEvent extends TickEvent {
    }
}
