/*
 * Sets up a particle-type register under the "brimstep" namespace with seven SimpleParticleType
 * entries, each created with the same true flag. The constants are RegistryObject handles, so
 * callers resolve them with get() only once registration has run.
 */
package com.yourname.brimstep.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModParticles {

    /**
     * The suppliers below are collected here and handed to the particle-type registry only after
     * PARTICLES is registered on a mod event bus.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "brimstep");

    /**
     * Each id is joined to the namespace, so "void_smoke" becomes brimstep:void_smoke. Any
     * client-side provider for the particle must use that same id.
     */
    public static final RegistryObject<SimpleParticleType> VOID_SMOKE =
            PARTICLES.register("void_smoke", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> BAMF_DEPART_DUST =
            PARTICLES.register("bamf_depart_dust", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> BAMF_ARRIVE_DUST =
            PARTICLES.register("bamf_arrive_dust", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> RIFT_SPARK =
            PARTICLES.register("rift_spark", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> BAMF_RING =
            PARTICLES.register("bamf_ring", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> ASH_MOTE =
            PARTICLES.register("ash_mote", () -> new SimpleParticleType(true));

    /**
     * Ids must be unique within one DeferredRegister, because a second register call with the same
     * name throws.
     */
    public static final RegistryObject<SimpleParticleType> DARK_TENDRIL =
            PARTICLES.register("dark_tendril", () -> new SimpleParticleType(true));
}
