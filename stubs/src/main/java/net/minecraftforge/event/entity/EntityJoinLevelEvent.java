// Stand-in for Forge 47 EntityJoinLevelEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.event.entity;

public class EntityJoinLevelEvent extends net.minecraftforge.eventbus.api.Event {
}
