// Stand-in for Forge 47 RenderLevelStageEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.client.event;

public class RenderLevelStageEvent extends net.minecraftforge.eventbus.api.Event {

    public static class Stage {
    }
}
