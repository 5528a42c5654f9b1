// Stand-in for Forge 47 LivingDeathEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.event.entity.living;

public class LivingDeathEvent extends LivingEvent {
}
