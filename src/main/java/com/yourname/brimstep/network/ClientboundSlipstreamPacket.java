/*
 * Sends a slipstream segment to the client: start and end positions, a remaining tick count and an
 * ownerCue flag. encode and decode use the same field order, and handle passes the fields, on the
 * client only, to ClientSlipstreamManager.addSlip.
 */
package com.yourname.brimstep.network;

import com.yourname.brimstep.client.ClientSlipstreamManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ClientboundSlipstreamPacket {
    private final Vec3 start;
    private final Vec3 end;
    /**
     * Neither side checks the range of the tick count; it is passed through as given.
     */
    private final int ticksLeft;
    private final boolean ownerCue;

    /**
     * Without the flag argument, ownerCue defaults to false.
     */
    public ClientboundSlipstreamPacket(Vec3 start, Vec3 end, int ticksLeft) {
        this(start, end, ticksLeft, false);
    }

    public ClientboundSlipstreamPacket(Vec3 start, Vec3 end, int ticksLeft, boolean ownerCue) {
        this.start = start;
        this.end = end;
        this.ticksLeft = ticksLeft;
        this.ownerCue = ownerCue;
    }

    public static void encode(ClientboundSlipstreamPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.start.f_82479_);
        buf.writeDouble(msg.start.f_82480_);
        buf.writeDouble(msg.start.f_82481_);
        buf.writeDouble(msg.end.f_82479_);
        buf.writeDouble(msg.end.f_82480_);
        buf.writeDouble(msg.end.f_82481_);
        // The order must match decode (six doubles, an int, then a boolean); swapping any two
        // shifts every later read.
        buf.writeInt(msg.ticksLeft);
        buf.writeBoolean(msg.ownerCue);
    }

    public static ClientboundSlipstreamPacket decode(FriendlyByteBuf buf) {
        return new ClientboundSlipstreamPacket(
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.readInt(),
                buf.readBoolean()
        );
    }

    public static void handle(ClientboundSlipstreamPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The work is queued and runs only on the client distribution, so a dedicated server never
        // calls ClientSlipstreamManager.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientSlipstreamManager.addSlip(msg.start, msg.end, msg.ticksLeft, msg.ownerCue);
        }));
        ctx.setPacketHandled(true);
    }
}
