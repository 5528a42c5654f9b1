// Stand-in for Forge 47 LivingHealEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.event.entity.living;

public class LivingHealEvent extends LivingEvent {
}
