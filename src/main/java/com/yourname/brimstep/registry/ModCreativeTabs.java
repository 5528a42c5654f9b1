/*
 * Declares a deferred creative-tab register in the "brimstep" namespace and one tab. The tab's
 * icon and its only listed entry are the Dimensional Lens, and its title comes from the
 * "creativeTab.brimstep" translation key. Nothing is created until register is given the mod event
 * bus.
 */
package com.yourname.brimstep.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the Brimstep creative mode tab.
 * Tab title and displayed icon are both controlled here.
 */
public class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "brimstep");

    /**
     * The lens is fetched with get() inside lambdas, so its RegistryObject is read only when the
     * tab builds its icon or contents, not when this field is set.
     */
    public static final RegistryObject<CreativeModeTab> BRIMSTEP_TAB =
            CREATIVE_MODE_TABS.register("brimstep_tab", () -> CreativeModeTab.builder()
                    .m_257737_(() -> new ItemStack(ModItems.DIMENSIONAL_LENS.get()))
                    .m_257941_(Component.m_237115_("creativeTab.brimstep"))
                    .m_257501_((parameters, output) -> {
                        output.m_246326_(ModItems.DIMENSIONAL_LENS.get());
                    })
                    .m_257652_());

    /**
     * This must be called during mod setup, or BRIMSTEP_TAB never resolves.
     */
    public static void register(IEventBus modEventBus) {
        CREATIVE_MODE_TABS.register(modEventBus);
    }
}
