// Stand-in for Forge 47 ProjectileImpactEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.event.entity;

public class ProjectileImpactEvent extends net.minecraftforge.eventbus.api.Event {

    public enum ImpactResult {
    }
}
