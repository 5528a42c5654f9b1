// Stand-in for Forge 47 EntityItemPickupEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.event.entity.player;

public class EntityItemPickupEvent extends PlayerEvent {
}
