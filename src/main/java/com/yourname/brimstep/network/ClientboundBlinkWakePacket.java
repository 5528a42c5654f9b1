/*
 * Carries a blink wake from server to client as two positions, the owner's UUID and a style id.
 * encode and decode must keep the same field order: six doubles (start, then end), then the UUID,
 * then the style int. handle queues client-only work that passes the fields to
 * ClientPacketHandler.handleBlinkWake, and marks the packet handled at once.
 */
package com.yourname.brimstep.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ClientboundBlinkWakePacket {
    /**
     * Style ids travel as raw ints, so these values form the wire format shared with the client.
     */
    public static final int STYLE_STANDARD = 0;
    public static final int STYLE_CHAIN = 1;
    public static final int STYLE_DRIFT = 2;
    public static final int STYLE_ATLAS = 3;

    private final Vec3 startPos;
    private final Vec3 endPos;
    private final UUID ownerUUID;
    private final int wakeStyle;

    /**
     * The three-argument form defaults to STYLE_STANDARD.
     */
    public ClientboundBlinkWakePacket(Vec3 startPos, Vec3 endPos, UUID ownerUUID) {
        this(startPos, endPos, ownerUUID, STYLE_STANDARD);
    }

    public ClientboundBlinkWakePacket(Vec3 startPos, Vec3 endPos, UUID ownerUUID, int wakeStyle) {
        this.startPos = startPos;
        this.endPos = endPos;
        this.ownerUUID = ownerUUID;
        // Normalizing in the constructor covers both directions, because decode also builds
        // through it: an unknown id such as 7 becomes STYLE_STANDARD on the receiving side.
        this.wakeStyle = normalizeStyle(wakeStyle);
    }

    public static void encode(ClientboundBlinkWakePacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.startPos.f_82479_);
        buf.writeDouble(msg.startPos.f_82480_);
        buf.writeDouble(msg.startPos.f_82481_);
        buf.writeDouble(msg.endPos.f_82479_);
        buf.writeDouble(msg.endPos.f_82480_);
        buf.writeDouble(msg.endPos.f_82481_);
        buf.m_130077_(msg.ownerUUID);
        buf.writeInt(msg.wakeStyle);
    }

    public static ClientboundBlinkWakePacket decode(FriendlyByteBuf buf) {
        return new ClientboundBlinkWakePacket(
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.m_130259_(),
                buf.readInt()
        );
    }

    public static void handle(ClientboundBlinkWakePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // enqueueWork defers the call to the main thread, and unsafeRunWhenOn runs the inner
        // lambda only on the client distribution.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientPacketHandler.handleBlinkWake(msg.startPos, msg.endPos, msg.ownerUUID, msg.wakeStyle);
        }));
        // The packet is marked handled before the queued work runs; that work executes later.
        ctx.setPacketHandled(true);
    }

    private static int normalizeStyle(int wakeStyle) {
        return switch (wakeStyle) {
            case STYLE_CHAIN, STYLE_DRIFT, STYLE_ATLAS -> wakeStyle;
            default -> STYLE_STANDARD;
        };
    }
}
