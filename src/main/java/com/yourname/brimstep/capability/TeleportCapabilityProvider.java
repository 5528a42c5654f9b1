/*
 * Gives each holder one TeleportCapability and saves it. getCapability hands that instance out
 * only for TELEPORT_CAP, and the NBT methods pass straight through to the capability's own
 * serialization.
 */
package com.yourname.brimstep.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

public class TeleportCapabilityProvider implements ICapabilitySerializable<CompoundTag> {

    /**
     * Resolved by Forge through the type token, so it refers to the same capability object
     * wherever TeleportCapability is looked up.
     */
    public static final Capability<TeleportCapability> TELEPORT_CAP = CapabilityManager.get(new CapabilityToken<>() {});

    private final TeleportCapability capability = new TeleportCapability();
    /**
     * A single lazy wrapper around the one instance, so every successful lookup yields the same
     * object.
     */
    private final LazyOptional<TeleportCapability> optional = LazyOptional.of(() -> capability);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // The direction is not consulted. The cast is sound only because the requested cap is
        // TELEPORT_CAP.
        return cap == TELEPORT_CAP ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        return capability.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        capability.deserializeNBT(nbt);
    }
}
