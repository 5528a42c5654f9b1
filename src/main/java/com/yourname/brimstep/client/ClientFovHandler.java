package com.yourname.brimstep.client;

import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Short field-of-view kick on blink: the view widens at once, then the
 * client tick winds it back down to the configured FOV.
 */
@Mod.EventBusSubscriber(modid = "brimstep", value = Dist.CLIENT)
public class ClientFovHandler {
    private static final int KICK_TICKS = 6;
    // Extra degrees of FOV at the peak of the kick.
    private static final double KICK_DEGREES = 10.0D;

    private static int ticksRemaining = 0;
    private static float kick = 0.0F;
    private static float prevKick = 0.0F;

    public static void triggerBlinkFOV() {
        ticksRemaining = KICK_TICKS;
        prevKick = 1.0F;
        kick = 1.0F;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        prevKick = kick;
        if (ticksRemaining > 0) {
            ticksRemaining--;
            kick = ticksRemaining / (float) KICK_TICKS;
        } else {
            kick = 0.0F;
        }
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        float power = Mth.m_14179_((float) event.getPartialTick(), prevKick, kick);
        if (power <= 0.001F) return;
        // Ease out: most of the kick unwinds in the first ticks.
        event.setFOV(event.getFOV() + KICK_DEGREES * power * power);
    }
}
