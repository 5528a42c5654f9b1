/*
 * Binds each of the seven particle types held in ModParticles to its provider on the client. When
 * Forge fires RegisterParticleProvidersEvent on the mod bus, each registerSpriteSet call pairs a
 * type with a Provider constructor, which is handed the SpriteSet for that type.
 */
package com.yourname.brimstep.client.particle;

import com.yourname.brimstep.registry.ModParticles;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side provider registration for {@link ModParticles}.
 */
@Mod.EventBusSubscriber(modid = "brimstep", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModParticleProviders {

    /**
     * Each type must be paired with the Provider of the class meant to animate it; the method
     * reference is only a constructor taking the SpriteSet, so the pairing is not otherwise
     * checked here.
     */
    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.VOID_SMOKE.get(), VoidSmokeParticle.Provider::new);
        event.registerSpriteSet(ModParticles.BAMF_DEPART_DUST.get(), BamfDepartDustParticle.Provider::new);
        event.registerSpriteSet(ModParticles.BAMF_ARRIVE_DUST.get(), BamfArriveDustParticle.Provider::new);
        event.registerSpriteSet(ModParticles.RIFT_SPARK.get(), RiftSparkParticle.Provider::new);
        event.registerSpriteSet(ModParticles.BAMF_RING.get(), BamfRingParticle.Provider::new);
        event.registerSpriteSet(ModParticles.ASH_MOTE.get(), AshMoteParticle.Provider::new);
        event.registerSpriteSet(ModParticles.DARK_TENDRIL.get(), DarkTendrilParticle.Provider::new);
    }
}
