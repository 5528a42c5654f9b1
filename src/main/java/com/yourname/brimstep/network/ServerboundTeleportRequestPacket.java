/*
 * Carries a client's teleport request, a target position plus a drift flag, to the server and
 * checks it against the sender's teleport capability before TeleportEngine runs it. encode and
 * decode must keep the same field order: three doubles, then one boolean. handle queues its checks
 * with enqueueWork and marks the packet handled straight away. The checks run in a fixed order:
 * unlocked, not overloaded, fatigue and overload cost, blink readiness, blink cost, and finally
 * executeTeleport, and the first one that fails ends the request.
 */
package com.yourname.brimstep.network;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.capability.TeleportCapabilityProvider;
import com.yourname.brimstep.engine.TeleportEngine;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public class ServerboundTeleportRequestPacket {

    private final Vec3    requestedTarget;
    private final boolean requestDrift;

    /**
     * A request built this way is always a plain blink, never a drift.
     */
    public ServerboundTeleportRequestPacket(Vec3 requestedTarget) {
        this(requestedTarget, false);
    }

    public ServerboundTeleportRequestPacket(Vec3 requestedTarget, boolean requestDrift) {
        this.requestedTarget = requestedTarget;
        this.requestDrift    = requestDrift;
    }

    /**
     * The write order here is the read order in decode; changing one without the other shifts
     * every field.
     */
    public static void encode(ServerboundTeleportRequestPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.requestedTarget.f_82479_);
        buf.writeDouble(msg.requestedTarget.f_82480_);
        buf.writeDouble(msg.requestedTarget.f_82481_);
        buf.writeBoolean(msg.requestDrift);
    }

    public static ServerboundTeleportRequestPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the three doubles are read before the
        // boolean, matching encode.
        return new ServerboundTeleportRequestPacket(
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.readBoolean());
    }

    public static void handle(ServerboundTeleportRequestPacket msg,
                              Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // With no sending player there is no capability to check, so the request is dropped.
            if (player == null) return;
            if (player.m_213877_() || player.m_21224_()) return;

            player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP)
                    .ifPresent(cap -> {
                        if (!cap.isUnlocked()) {
                            player.m_5661_(Component.m_237113_("Brimstep dormant: use a Dimensional Lens first."), true);
                            return;
                        }

                        // A drift is only honoured shortly after the last blink
                        boolean isDrift = msg.requestDrift
                                && cap.getTicksSinceLastBlink() <= TeleportCapability.DRIFT_WINDOW_DURATION;

                        // A drift outside the window counts as a blink and pays COST_BLINK, even
                        // though the client asked for a drift.
                        int cost = isDrift ? TeleportCapability.COST_DRIFT : TeleportCapability.COST_BLINK;

                        // This check comes before the fatigue check, so an overloaded player gets
                        // a message instead of setting off triggerOverloadFailure again.
                        if (cap.isOverloaded()) {
                            player.m_5661_(Component.m_237113_("The fold is still tearing."), true);
                            return;
                        }

                        // Fatigue at or above MAX_FATIGUE, or a cost that would overload, calls
                        // triggerOverloadFailure in place of a teleport.
                        if (cap.getFatigue() >= TeleportCapability.MAX_FATIGUE || cap.wouldOverload(cost)) {
                            TeleportEngine.triggerOverloadFailure(player, cap);
                            return;
                        }

                        // A valid drift skips both the readiness check and this cost check.
                        if (!isDrift && !cap.isBlinkReady()) {
                            player.m_5661_(Component.m_237113_("Space has not settled."), true);
                            return;
                        }

                        if (!isDrift && !cap.canUseAbility(TeleportCapability.COST_BLINK)) {
                            player.m_5661_(Component.m_237113_("The fold is screaming."), true);
                            return;
                        }

                        TeleportCapability.VelocityMode currentMode = cap.getVelocityMode();

                        // A false result means no teleport happened, and the player is told with a
                        // message.
                        boolean teleported = TeleportEngine.executeTeleport(
                                player, msg.requestedTarget, currentMode, cost, msg.requestDrift);
                        if (!teleported) {
                            player.m_5661_(Component.m_237113_("No clean fold."), true);
                        }
                    });
        });
        // This runs before the queued work, so the packet counts as handled whether or not the
        // teleport later succeeds.
        ctx.setPacketHandled(true);
    }
}
