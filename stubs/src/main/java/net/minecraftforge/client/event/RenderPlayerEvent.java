// Stand-in for Forge 47 RenderPlayerEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.client.event;

public abstract class RenderPlayerEvent extends net.minecraftforge.eventbus.api.Event {

    public static class Pre extends RenderPlayerEvent {
    }
}
