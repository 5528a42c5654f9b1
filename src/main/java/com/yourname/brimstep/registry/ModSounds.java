/*
 * Sets up a sound-event register under the "brimstep" namespace with seven entries. Each entry is
 * built by SoundEvent.m_262824_ from a ResourceLocation that repeats the entry's own id.
 */
package com.yourname.brimstep.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {

    /**
     * Nothing here takes effect until SOUNDS is registered on a mod event bus, and each
     * RegistryObject below is resolved only after that.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "brimstep");

    /**
     * The registry name and the ResourceLocation path are separate strings, here both
     * "teleport_depart". Renaming an entry means changing both, or the event will be registered
     * under one id but point at another.
     */
    public static final RegistryObject<SoundEvent> TELEPORT_DEPART = SOUNDS.register(
            "teleport_depart",
            () -> SoundEvent.m_262824_(new ResourceLocation("brimstep", "teleport_depart")));

    public static final RegistryObject<SoundEvent> TELEPORT_ARRIVE = SOUNDS.register(
            "teleport_arrive",
            () -> SoundEvent.m_262824_(new ResourceLocation("brimstep", "teleport_arrive")));

    public static final RegistryObject<SoundEvent> REDLINE_HUM = SOUNDS.register(
            "redline_hum",
            () -> SoundEvent.m_262824_(new ResourceLocation("brimstep", "redline_hum")));

    public static final RegistryObject<SoundEvent> TELEPORT_BAMF = SOUNDS.register(
            "teleport_bamf",
            () -> SoundEvent.m_262824_(new ResourceLocation("brimstep", "teleport_bamf")));

    public static final RegistryObject<SoundEvent> VOID_CRACKLE = SOUNDS.register(
            "void_crackle",
            () -> SoundEvent.m_262824_(new ResourceLocation("brimstep", "void_crackle")));

    public static final RegistryObject<SoundEvent> ARRIVAL_THUD = SOUNDS.register(
            "arrival_thud",
            () -> SoundEvent.m_262824_(new ResourceLocation("brimstep", "arrival_thud")));

    /**
     * This follows the same pattern as the entries above. Reusing an id already in SOUNDS would
     * make register throw on a duplicate name.
     */
    public static final RegistryObject<SoundEvent> VOID_SETTLE_HISS = SOUNDS.register(
            "void_settle_hiss",
            () -> SoundEvent.m_262824_(new ResourceLocation("brimstep", "void_settle_hiss")));
}
