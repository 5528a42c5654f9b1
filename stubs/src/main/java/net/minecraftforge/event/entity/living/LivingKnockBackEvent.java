// Stand-in for Forge 47 LivingKnockBackEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.event.entity.living;

public class LivingKnockBackEvent extends LivingEvent {
}
