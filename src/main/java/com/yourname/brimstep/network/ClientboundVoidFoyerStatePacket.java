/*
 * Carries one owner's foyer state from server to client: the owner's UUID, an active flag and a
 * fixed-size array of captured UUIDs. Encode writes each slot behind a presence flag so that empty
 * null slots survive the trip. Decode rebuilds the array, and handle queues the update for
 * ClientPacketHandler on the client's main thread.
 */
package com.yourname.brimstep.network;

import com.yourname.brimstep.capability.TeleportCapability;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ClientboundVoidFoyerStatePacket {
    private final UUID owner;
    private final boolean active;
    private final UUID[] captured;

    public ClientboundVoidFoyerStatePacket(UUID owner, boolean active, UUID[] captured) {
        this.owner = owner;
        this.active = active;
        // The copy is always MAX_FOYER_CAPTURES long, so encode writes that many slots and the
        // caller's array is never held.
        this.captured = copyCaptured(captured);
    }

    public static void encode(ClientboundVoidFoyerStatePacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.owner);
        buf.writeBoolean(msg.active);
        buf.writeInt(msg.captured.length);
        for (UUID uuid : msg.captured) {
            buf.writeBoolean(uuid != null);
            if (uuid != null) buf.m_130077_(uuid);
        }
    }

    public static ClientboundVoidFoyerStatePacket decode(FriendlyByteBuf buf) {
        UUID owner = buf.m_130259_();
        boolean active = buf.readBoolean();
        // A negative count is clamped to zero, so nothing is read. With a cap of 4 and 6 encoded
        // entries, all 6 are read to drain the buffer, but only slots 0 to 3 are kept.
        int encodedSize = Math.max(0, buf.readInt());
        int size = Math.min(TeleportCapability.MAX_FOYER_CAPTURES, encodedSize);
        UUID[] captured = new UUID[TeleportCapability.MAX_FOYER_CAPTURES];
        // Read every encoded entry to drain the buffer, keep only what fits
        for (int i = 0; i < encodedSize; i++) {
            UUID uuid = buf.readBoolean() ? buf.m_130259_() : null;
            if (i < size) captured[i] = uuid;
        }
        return new ClientboundVoidFoyerStatePacket(owner, active, captured);
    }

    public static void handle(ClientboundVoidFoyerStatePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientPacketHandler.handleVoidFoyerState(msg.owner, msg.active, msg.captured);
        }));
        // The packet is marked handled immediately, while the queued work runs later.
        ctx.setPacketHandled(true);
    }

    private static UUID[] copyCaptured(UUID[] source) {
        UUID[] copy = new UUID[TeleportCapability.MAX_FOYER_CAPTURES];
        // A null source gives an all-null, full-size array. A longer source is truncated and a
        // shorter one is padded with nulls.
        if (source == null) return copy;
        System.arraycopy(source, 0, copy, 0, Math.min(source.length, copy.length));
        return copy;
    }
}
