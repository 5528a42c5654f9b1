/*
 * Mod entry point that Forge builds once at load. The constructor attaches the item, sound and
 * particle deferred registers and the creative tabs to the mod event bus so their entries register
 * during loading. It then runs the networking setup and registers the client config spec.
 */
package com.yourname.brimstep;

import com.yourname.brimstep.config.BrimstepClientConfig;
import com.yourname.brimstep.network.ModNetworking;
import com.yourname.brimstep.registry.ModCreativeTabs;
import com.yourname.brimstep.registry.ModItems;
import com.yourname.brimstep.registry.ModParticles;
import com.yourname.brimstep.registry.ModSounds;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("brimstep")
public class Brimstep {

    public Brimstep() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModItems.ITEMS.register(modEventBus);
        ModSounds.SOUNDS.register(modEventBus);
        ModParticles.PARTICLES.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        ModNetworking.register();
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, BrimstepClientConfig.SPEC);
    }
}
