/*
 * Server-to-client message carrying one compound tag of teleport data. encode writes the tag and
 * decode reads it back into a new packet. handle queues the work on the main thread, runs it
 * through ClientPacketHandler.handleSync only on a physical client, and marks the packet handled.
 */
package com.yourname.brimstep.network;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ClientboundTeleportSyncPacket {
    private final CompoundTag nbt;

    public ClientboundTeleportSyncPacket(CompoundTag nbt) {
        this.nbt = nbt;
    }

    public static void encode(ClientboundTeleportSyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.nbt);
    }

    public static ClientboundTeleportSyncPacket decode(FriendlyByteBuf buf) {
        return new ClientboundTeleportSyncPacket(buf.m_130260_());
    }

    public static void handle(ClientboundTeleportSyncPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientPacketHandler.handleSync(msg.nbt);
        }));
        ctx.setPacketHandled(true);
    }
}
