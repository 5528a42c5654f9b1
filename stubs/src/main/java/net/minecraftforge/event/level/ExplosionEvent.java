// Stand-in for Forge 47 ExplosionEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.event.level;

public class ExplosionEvent extends net.minecraftforge.eventbus.api.Event {

    public static class Detonate extends ExplosionEvent {
    }
}
