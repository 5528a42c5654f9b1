// Stand-in for Forge 47 LivingDestroyBlockEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.event.entity.living;

public class LivingDestroyBlockEvent extends LivingEvent {
}
