package com.yourname.brimstep.client;

import com.yourname.brimstep.capability.TeleportCapabilityProvider;
import com.yourname.brimstep.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only sound manager.
 *
 * Plays a looping "redline hum" whenever the local player's fatigue fraction is
 * >= HUM_START (0.72). The sound's pitch and volume both rise linearly as fatigue
 * climbs past HUM_START, so the further over the line you get, the tenser the
 * hum sounds. The sound fades out when fatigue drops back below.
 *
 * Hosted here (not in the common registry) because AbstractTickableSoundInstance
 * is a client-only class.
 */
@Mod.EventBusSubscriber(modid = "brimstep", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientSoundHandler {

    // Fatigue fraction at which the hum starts.
    private static final float HUM_START = 0.72f;

    // 1.0 at full fatigue — the ramps run from HUM_START (0.72) up to here.
    private static final float HUM_FULL  = 1.0f;

    /**
     * 0.28, so the ratio (fraction - 0.72) / 0.28 runs from 0 at HUM_START to 1 at full fatigue;
     * for example, 0.86 gives 0.5.
     */
    private static final float HUM_RANGE = HUM_FULL - HUM_START;

    /**
     * At most one hum is tracked at a time. beginFadeOut nulls this so the next rise above
     * HUM_START builds a fresh instance while the old one fades on its own.
     */
    private static RedlineHumSound activeHum = null;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the update runs once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // No local player means there is no capability to read, so the hum is left as is.
        if (player == null) return;

        player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).ifPresent(cap ->
                updateHum(cap.getFatigueFraction()));
    }

    public static void updateHum(float fraction) {
        Minecraft mc = Minecraft.m_91087_();

        if (fraction >= HUM_START) {
            // A new instance is built only when none is tracked or the check on the tracked one
            // fails. Otherwise the playing hum keeps its smoothed pitch and volume.
            if (activeHum == null || !mc.m_91106_().m_120403_(activeHum)) {
                activeHum = new RedlineHumSound();
                mc.m_91106_().m_120367_(activeHum);
            }
            activeHum.setFatigue(fraction);
        } else {
            if (activeHum != null) {
                // This is a no-op once a fade has started, because beginFadeOut cleared the
                // reference.
                activeHum.beginFadeOut();
            }
        }
    }

    private static class RedlineHumSound extends AbstractTickableSoundInstance {

        private float targetPitch = 0.72f;
        private float targetVol   = 0.03f;
        private boolean fading    = false;

        protected RedlineHumSound() {
            super(ModSounds.REDLINE_HUM.get(), SoundSource.PLAYERS, SoundInstance.m_235150_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119573_ = 0.03f;   // the engine skips a sound that starts silent
            this.f_119574_ = 1.0f;
            this.f_119582_ = true;   // play at player's position, not world-locked
        }

        public void setFatigue(float fraction) {
            this.fading      = false;
            // Linear ramp: pitch climbs from 0.72 (at HUM_START) toward ~1.06 (at full
            // fatigue), volume climbs from 0.03 toward ~0.22. The tick lerp below
            // smooths the transition.
            float t = Mth.m_14036_((fraction - HUM_START) / HUM_RANGE, 0f, 1f);
            // Example: ratio 0.5 gives pitch 0.72 + 0.17 = 0.89 and volume 0.03 + 0.095 = 0.125.
            this.targetPitch = 0.72f + t * 0.34f;
            this.targetVol   = 0.03f + t * 0.19f;
        }

        public void beginFadeOut() {
            this.fading = true;
            // Clear our reference; sound fades out on its own
            activeHum = null;
        }

        @Override
        public void m_7788_() {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            // Without a player there is nothing to follow, so the sound ends rather than
            // lingering.
            if (player == null || !player.m_6084_()) {
                this.m_119609_();
                return;
            }

            if (fading) {
                // Fade volume to 0, stop when done
                this.f_119573_ = Mth.m_14179_(0.12f, this.f_119573_, 0.0f);
                if (this.f_119573_ < 0.005f) {
                    this.m_119609_();
                }
                return;
            }

            // Lerp pitch/volume toward target — smooth transitions
            this.f_119574_ = Mth.m_14179_(0.08f, this.f_119574_, targetPitch);
            this.f_119573_ = Mth.m_14179_(0.08f, this.f_119573_, targetVol);
        }
    }
}
