/*
 * Handles a standalone request to slip to a clicked point on a carried map, carrying the map id
 * and the click's canvas coordinates. The handler runs on the server's work queue and first
 * rejects a null or failing sender and any click outside 0..127 on either axis. It then requires
 * an unlocked capability that is neither overloaded nor in the Void Foyer, finds the first
 * inventory map with the id, and passes it to MapTeleportEngine. Unlike the intent packet's Atlas
 * Slip, it has no nonce or tick-gap stamp check and says nothing when the map is missing.
 */
package com.yourname.brimstep.network;

import com.yourname.brimstep.capability.TeleportCapabilityProvider;
import com.yourname.brimstep.engine.MapTeleportEngine;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraftforge.network.NetworkEvent;

public class ServerboundMapSlipRequestPacket {
    private final int mapId;
    private final int clickX;
    private final int clickY;

    public ServerboundMapSlipRequestPacket(int mapId, int clickX, int clickY) {
        this.mapId = mapId;
        this.clickX = clickX;
        this.clickY = clickY;
    }

    /**
     * Three ints, 12 bytes, read back by decode in the same order.
     */
    public static void encode(ServerboundMapSlipRequestPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.mapId);
        buf.writeInt(msg.clickX);
        buf.writeInt(msg.clickY);
    }

    public static ServerboundMapSlipRequestPacket decode(FriendlyByteBuf buf) {
        return new ServerboundMapSlipRequestPacket(buf.readInt(), buf.readInt(), buf.readInt());
    }

    public static void handle(ServerboundMapSlipRequestPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null || player.m_213877_() || player.m_21224_()) {
                return;
            }
            // Bounds are checked before the capability lookup, so a click out of range is dropped
            // without any message even for a locked player.
            if (msg.clickX < 0 || msg.clickX >= 128 || msg.clickY < 0 || msg.clickY >= 128) {
                return;
            }

            player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).ifPresent(cap -> {
                if (!cap.isUnlocked()) {
                    player.m_5661_(Component.m_237113_("Brimstep dormant: use a Dimensional Lens first."), true);
                    return;
                }
                if (cap.isOverloaded()) {
                    player.m_5661_(Component.m_237113_("The fold is torn open."), true);
                    return;
                }
                if (cap.isVoidPhasing()) {
                    player.m_5661_(Component.m_237113_("You are in the Void Foyer."), true);
                    return;
                }

                ItemStack mapStack = findCarriedMap(player, msg.mapId);
                // A missing map ends the request silently.
                if (mapStack.m_41619_()) {
                    return;
                }

                MapTeleportEngine.executeMapSlip(player, mapStack, msg.clickX, msg.clickY);
            });
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Returns the first slot whose map id matches, scanning in slot order, or the empty stack
     * constant when none does.
     */
    private static ItemStack findCarriedMap(ServerPlayer player, int mapId) {
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            Integer carriedMapId = stack.m_41720_() instanceof MapItem ? MapItem.m_151131_(stack) : null;
            if (carriedMapId != null && carriedMapId == mapId) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }
}
