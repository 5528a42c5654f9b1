/*
 * Sets up the mod's item register under the "brimstep" namespace and adds one entry: a
 * DimensionalLensItem built with properties that include Rarity.EPIC.
 */
package com.yourname.brimstep.registry;

import com.yourname.brimstep.item.DimensionalLensItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "brimstep");

    /**
     * DeferredRegister calls this lambda during registration, not at class load, so
     * DIMENSIONAL_LENS can be resolved with get() only after ITEMS has been registered on a mod
     * event bus.
     */
    public static final RegistryObject<Item> DIMENSIONAL_LENS =
            ITEMS.register("dimensional_lens",
                    () -> new DimensionalLensItem(new Item.Properties()
                            .m_41487_(1)
                            .m_41497_(Rarity.EPIC)));
}
