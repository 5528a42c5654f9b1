// Stand-in for Forge 47 RenderLivingEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.client.event;

public abstract class RenderLivingEvent extends net.minecraftforge.eventbus.api.Event {

    public static class Pre extends RenderLivingEvent {
    }
}
