/*
 * Registers TeleportCapability with Forge's capability system so that capability instances of that
 * type can be created and looked up.
 */
package com.yourname.brimstep.event;

import com.yourname.brimstep.capability.TeleportCapability;

import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The MOD bus is required because Forge posts RegisterCapabilitiesEvent on the mod bus, not the
 * game bus.
 */
@Mod.EventBusSubscriber(modid = "brimstep", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModBusCapabilityEvent {

    @SubscribeEvent
    public static void registerCaps(RegisterCapabilitiesEvent event) {
        event.register(TeleportCapability.class);
    }
}
