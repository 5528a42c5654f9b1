// Stand-in for Forge 47 LivingAttackEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.event.entity.living;

public class LivingAttackEvent extends LivingEvent {
}
