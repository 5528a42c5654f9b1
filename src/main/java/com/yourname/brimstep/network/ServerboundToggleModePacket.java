/*
 * Asks the server, with an empty payload, to switch the sender's velocity mode. The server then
 * returns the updated state and a stance message. handle runs through enqueueWork, skips a missing
 * sender and the two player state checks, and refuses while the capability is locked. Otherwise it
 * toggles the mode, sends the full capability NBT back in a ClientboundTeleportSyncPacket, and
 * shows the message for the new mode.
 */
package com.yourname.brimstep.network;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.capability.TeleportCapabilityProvider;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ServerboundToggleModePacket {

    /**
     * There are no fields, so nothing is written and decode reads nothing.
     */
    public static void encode(ServerboundToggleModePacket msg, FriendlyByteBuf buf) {}

    public static ServerboundToggleModePacket decode(FriendlyByteBuf buf) {
        return new ServerboundToggleModePacket();
    }

    public static void handle(ServerboundToggleModePacket msg,
                              Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            if (player.m_213877_() || player.m_21224_()) return;

            player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP)
                    .ifPresent(cap -> {
                        if (!cap.isUnlocked()) {
                            player.m_5661_(Component.m_237113_("Brimstep dormant: use a Dimensional Lens first."), true);
                            return;
                        }
                        cap.toggleVelocityMode();
                        // The sync comes after the toggle, so the client gets the new mode rather
                        // than the old one.
                        ModNetworking.sendToPlayer(
                                new ClientboundTeleportSyncPacket(cap.serializeNBT()), player);

                        player.m_5661_(Component.m_237113_(kineticStanceMessage(cap.getVelocityMode())), true);
                    });
        });
        ctx.setPacketHandled(true);
    }

    /**
     * CARRY maps to the flow message, and every other mode maps to the anchor message.
     */
    private static String kineticStanceMessage(TeleportCapability.VelocityMode mode) {
        return mode == TeleportCapability.VelocityMode.CARRY
                ? "Flow stance: momentum carries"
                : "Anchor stance: motion cancels";
    }
}
