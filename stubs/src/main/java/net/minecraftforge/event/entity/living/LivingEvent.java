// Stand-in for Forge 47 LivingEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.event.entity.living;

public class LivingEvent extends net.minecraftforge.eventbus.api.Event {

    public static class LivingVisibilityEvent extends LivingEvent {
    }
}
