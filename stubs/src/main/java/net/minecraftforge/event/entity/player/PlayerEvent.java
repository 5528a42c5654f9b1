// Stand-in for Forge 47 PlayerEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.event.entity.player;

public class PlayerEvent extends net.minecraftforge.event.entity.living.LivingEvent {

    public static class Clone extends PlayerEvent {
    }

    public static class BreakSpeed extends PlayerEvent {
    }
}
