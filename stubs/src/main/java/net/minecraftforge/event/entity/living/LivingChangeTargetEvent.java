// Stand-in for Forge 47 LivingChangeTargetEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.event.entity.living;

public class LivingChangeTargetEvent extends LivingEvent {
}
