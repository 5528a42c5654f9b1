// Stand-in for Forge 47 LivingHurtEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.event.entity.living;

public class LivingHurtEvent extends LivingEvent {
}
