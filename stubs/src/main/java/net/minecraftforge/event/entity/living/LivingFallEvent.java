// Stand-in for Forge 47 LivingFallEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.event.entity.living;

public class LivingFallEvent extends LivingEvent {
}
