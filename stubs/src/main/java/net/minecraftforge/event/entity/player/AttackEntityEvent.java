// Stand-in for Forge 47 AttackEntityEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.event.entity.player;

public class AttackEntityEvent extends PlayerEvent {
}
