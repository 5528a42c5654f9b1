// Stand-in for Forge 47 LivingEntityUseItemEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.event.entity.living;

public class LivingEntityUseItemEvent extends LivingEvent {

    public static class Start extends LivingEntityUseItemEvent {
    }

    public static class Tick extends LivingEntityUseItemEvent {
    }
}
